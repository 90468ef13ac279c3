/*
 * Looks up the account tied to the device's current register and hands both back to the calling
 * activity. start opens a progress dialog through DialogRunner; loadMoney requests the register by
 * the id from LibUtils and checks that the answer is that same register. It then requests the
 * account list and picks the entry whose id equals the register's account id. Each path ends in
 * one call to finish, which closes the dialog and delivers the result code and bundle to the host.
 */
package app.actions;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.BaseDialogActivity;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibUtils;

import app.dialog4.ProgressDialog;
import app.log.AppLogger;
import app.model.Account;
import app.model.Receipt2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

import printer2.ErrorMessageHelper;

/**
 * Show progressDialog and load registers content
 * Close progress dialog at the end
 */

public abstract class CashboxMoneyAction {

    /**
     * Registering under R.id.dialog_cashbox_money means DialogRunner ignores a second start while
     * this load is unfinished; the lambda only casts DialogRunner's untyped arguments back to the
     * dialog and the finish callback.
     */
    public static final void start(BaseDialogActivity host, Bundle args) {
        DialogRunner.show(host, R.id.dialog_cashbox_money, args, (Function2) (pd, finish) -> loadMoney((ProgressDialog) pd, (Function2<Integer, Bundle, Unit>) finish));
    }

    /**
     * Loads the current register, then its account, in two chained requests. Every error branch
     * finishes with R.id.dialog_result_cancel and an empty bundle; only the success path sends arg_account and
     * arg_register with 2131362229.
     */
    private static final Unit loadMoney(ProgressDialog pd, Function2<Integer, Bundle, Unit> finish) {
        final String registerId = LibUtils.getRegisterId();
        // With no stored register id nothing is requested and finish runs synchronously, before
        // start returns.
        if (TextUtils.isEmpty(registerId)) {
            finish.invoke(R.id.dialog_result_cancel, new Bundle());
            return Unit.INSTANCE;
        }
        ApiClient.getRegisterItem("LoadCashboxMoney", registerId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject serverResponse) {
                // A null answer, or a status that is missing or false, counts as failure; the
                // server's own error text is shown before cancelling.
                if (serverResponse == null || !serverResponse.optBoolean("status", false)) {
                    ErrorMessageHelper.showErrorFromJson(serverResponse);
                    finish.invoke(R.id.dialog_result_cancel, new Bundle());
                    return;
                }
                JSONObject jRegister = serverResponse.optJSONObject("data");
                final Receipt2 receipt = Receipt2.fromJson(jRegister);
                // The parsed register must carry the requested id, so an answer for another
                // register, or one fromJson cannot parse, cancels without showing an error.
                if (receipt == null || !TextUtils.equals(registerId, receipt.getId())) {
                    finish.invoke(R.id.dialog_result_cancel, new Bundle());
                    return;
                }
                // Captured here because the account lookup completes in a nested callback after
                // this one has returned.
                final String accountId = receipt.getAccountId();
                // The account list is requested without any filter, so the match against accountId
                // is done locally below.
                ApiClient.getAccounts("LoadCashboxMoney", new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject serverResponse) {
                        Account account = null;
                        boolean error = false;
                        if (serverResponse == null || !serverResponse.optBoolean("status", false)) {
                            error = true;
                            ErrorMessageHelper.showErrorFromJson(serverResponse);

                        } else {
                            JSONArray jAccounts = serverResponse.optJSONArray("data");
                            if (jAccounts != null) {
                                // The first parsable entry whose id equals accountId wins and
                                // unparsable entries are skipped; with accountId a2 and data [a1,
                                // unparsable, a2], the scan skips index 1 and stops at index 2.
                                for (int i = 0; i < jAccounts.length(); i++) {
                                    Account item = Account.fromJson(jAccounts.optJSONObject(i));
                                    if (item == null) {
                                        continue;
                                    }
                                    if (TextUtils.equals(accountId, item.getId())) {
                                        account = item;
                                        break;
                                    }
                                }
                            }
                        }

                        // A list without the account cancels silently, unlike a status failure,
                        // which already showed the server error above.
                        if (error || account == null) {
                            finish.invoke(R.id.dialog_result_cancel, new Bundle());
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("arg_account", account);
                        bundle.putSerializable("arg_register", receipt);
                        finish.invoke(R.id.dialog_result_ok, bundle);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Transport failures are logged and shown to the user before the dialog
                        // closes as cancelled.
                        AppLogger.logVolleyError(volleyError);
                        ErrorMessageHelper.showError(volleyError);
                        finish.invoke(R.id.dialog_result_cancel, new Bundle());
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLogger.logVolleyError(volleyError);
                ErrorMessageHelper.showError(volleyError);
                finish.invoke(R.id.dialog_result_cancel, new Bundle());
            }
        });
        return Unit.INSTANCE;
    }
}
