/*
 * Checks a product's marking code against a remote service and turns the answer into a yes or no
 * result for the host. checkMarkingCode has three paths: an empty code finishes with
 * dialog_result_no and a message, and a missing token finishes OK without any request. Otherwise
 * one code is sent and the first result entry goes through a series of checks. Failures write a
 * title and message into the incoming bundle; success writes the request id and time under
 * arg_true_sign_code_check_req.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.DateUtils;
import printer2.Money;

/**
 * Sending marking_code to check with TrueSign service
 * If success, pass some info in bundle;
 * otherwise show sorry message
 */

public abstract class TrueSignCheckAction {

    public static final void start(BaseDialogActivity host, Bundle args) {

        DialogRunner.show(host, R.id.dialog_true_sign_check, args, (Function2)
                (pd, finish) -> checkMarkingCode(args,
                        host,
                        (ProgressDialog) pd,
                        (Function2<Integer, Bundle, Unit>) finish));

    }

    private static final Unit checkMarkingCode(Bundle bundle,
                                               BaseDialogActivity host,
                                               ProgressDialog pd,
                                               Function2<Integer, Bundle, Unit> finish) {
        final String markingCode = bundle.getString("arg_marking_code", "");
        // The price is compared directly with the mrp and smp fields below, which are displayed
        // divided by 100.
        final int price = bundle.getInt("arg_product_price", 0);
        final String markingType = bundle.getString("arg_product_marking_type", "");
        if (TextUtils.isEmpty(markingCode)) {
            bundle.putString("arg_dialog_title", host.getString(R.string.true_sign_title));
            bundle.putString("arg_dialog_msg", host.getString(R.string.true_sign_empty_code));
            finish.invoke(R.id.dialog_result_no, bundle);
        } else if (TextUtils.isEmpty(LibUtils.getTrueSignToken())) {
            finish.invoke(R.id.dialog_result_ok, bundle);
        } else {
            JSONObject jData = new JSONObject();
            JSONArray jCodes = new JSONArray();
            // Only this one code is sent, so only the first entry of the answer's codes array is
            // examined.
            jCodes.put(markingCode);
            try {
                jData.put("codes", jCodes);
            } catch (JSONException e) {
            }

            ApiClient.checkMarkingCodes("SendMarkToTrueSign", jData, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(JSONObject serverResponse) {
                    // an empty result list counts as a failed check
                    boolean success = false;
                    // msg stays empty unless a check sets it, so an empty result list gives the
                    // host an empty message.
                    String msg = "";
                    try {
                        // getJSONArray throws JSONException when codes is missing or not an array,
                        // which lands in the catch below as a bad-answer message.
                        JSONArray jResults = serverResponse.getJSONArray("codes");
                        if (jResults != null && jResults.length() > 0) {
                            JSONObject jItem = jResults.optJSONObject(0);
                            // A missing errorCode reads as 0 and, like any value outside 1 to 10,
                            // passes this step; 5 through 9 share one message.
                            int errorCode = jItem.optInt("errorCode", 0);
                            switch (errorCode) {
                                case 1:
                                    msg = host.getString(R.string.true_sign_error_1);
                                    success = false;
                                    break;
                                case 2:
                                    msg = host.getString(R.string.true_sign_error_2);
                                    success = false;
                                    break;
                                case 3:
                                    msg = host.getString(R.string.true_sign_error_3);
                                    success = false;
                                    break;
                                case 4:
                                    msg = host.getString(R.string.true_sign_error_4);
                                    success = false;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    msg = host.getString(R.string.true_sign_error_5_9);
                                    success = false;
                                    break;
                                case 10:
                                    msg = host.getString(R.string.true_sign_error_10);
                                    success = false;
                                    break;
                                default:
                                    success = true;
                            }
                            // The remaining checks run whatever the earlier outcome, and each
                            // failing one overwrites msg, so the last failure decides the text; a
                            // code both sold and not found shows the not-found message.
                            boolean soldOut = jItem.optBoolean("sold", false);
                            if (soldOut) {
                                msg = host.getString(R.string.true_sign_sold);
                                success = false;
                            }
                            boolean isLocked = jItem.optBoolean("isBlocked", false);
                            if (isLocked) {
                                msg = host.getString(R.string.true_sign_blocked);
                                success = false;
                            }
                            // found defaults to false, so an entry without the field fails.
                            boolean found = jItem.optBoolean("found", false);
                            if (!found) {
                                msg = host.getString(R.string.true_sign_not_found);
                                success = false;
                            }

                            // An empty or absent expireDate skips the expiry check; otherwise the
                            // parsed date is compared with DateUtils.getNowMillis(), and a past
                            // date appends the formatted expiry to the message.
                            String expDate = jItem.optString("expireDate", "");
                            if (!TextUtils.isEmpty(expDate)) {
                                if (Money.parseDate(expDate) < DateUtils.getNowMillis()) {
                                    msg = host.getString(R.string.true_sign_expired) + Money.formatDate(Money.parseDate(expDate));
                                    success = false;
                                }
                            }

                            // For types 04 and 21 the check fails when mrp is set and below the
                            // price: mrp 15000 with price 16000 fails and shows
                            // formatMoney(150.0), while a missing mrp reads as 0 and never fails.
                            if (Intrinsics.areEqual(markingType, "04") || Intrinsics.areEqual(markingType, "21")) {
                                int mrp = jItem.optInt("mrp", 0);
                                if (mrp >= 0x01 && mrp < price) {
                                    msg = host.getString(R.string.true_sign_price_below_mrp) +
                                            Money.formatMoney((double) mrp / 100);
                                    success = false;
                                }
                            }
                            // For type 22 it fails when mrp is positive and above the price: mrp
                            // 15000 with price 14000 fails.
                            if (Intrinsics.areEqual(markingType, "22")) {
                                int mrp = jItem.optInt("mrp", 0);
                                if (mrp > 0 && mrp > price) {
                                    msg = host.getString(R.string.true_sign_price_above_max) +
                                            Money.formatMoney((double) mrp / 100);
                                    success = false;
                                }
                            }

                            // Type 04 also runs the smp check after the mrp one, so if both fail
                            // the smp message is shown.
                            if (Intrinsics.areEqual(markingType, "04")) {
                                int smp = jItem.optInt("smp", 0);
                                if (smp > 0 && smp > price) {
                                    msg = host.getString(R.string.true_sign_price_above_max) +
                                            Money.formatMoney((double) smp / 100);
                                    success = false;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        msg = host.getString(R.string.true_sign_bad_answer);
                        success = false;
                    }
                    // The failure title and message go into the same bundle the host passed in,
                    // overwriting any title it carried.
                    if (!success) {
                        bundle.putString("arg_dialog_title", host.getString(R.string.true_sign_title));
                        bundle.putString("arg_dialog_msg", msg);
                        finish.invoke(R.id.dialog_result_no, bundle);
                    } else {
                        // For example, reqId abc and reqTimestamp 1700 give "UUID=abc&Time=1700";
                        // absent fields give "UUID=&Time=0".
                        String check = "UUID=" + serverResponse.optString("reqId", "") +
                                "&Time=" + serverResponse.optLong("reqTimestamp", 0);
                        bundle.putString("arg_true_sign_code_check_req", check);
                        finish.invoke(R.id.dialog_result_ok, bundle);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A transport failure is a no result, and the error's string form is appended
                    // to the message after a space.
                    AppLogger.logVolleyError(volleyError);
                    bundle.putString("arg_dialog_title", host.getString(R.string.true_sign_title));
                    bundle.putString("arg_dialog_msg",
                            host.getString(R.string.true_sign_request_failed) + " " + volleyError);
                    finish.invoke(R.id.dialog_result_no, bundle);
                }
            });
        }
        return Unit.INSTANCE;
    }
}
