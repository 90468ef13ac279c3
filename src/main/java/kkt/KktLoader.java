package kkt;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.mellelor.pos.R;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.WebKassaApi;

import app.dialog4.DialogHelper;
import app.dialog4.ProgressDialog;
import app.log.AppLogger;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

import printer2.ErrorMessageHelper;

/**
 * Loads the WebKassa cashboxes of the signed-in account and keeps the one this device works with
 * (WebKassaApi.storeCashboxJson), so checks and reports go to its UniqueNumber. The cashbox is the
 * one whose Name or UniqueNumber is the cashbox name entered on the connection screen, or the first
 * one when no name was entered. onLoaded gets the cashboxes response once the cashbox is stored;
 * on an error or when no cashbox matches, the message is shown and onLoaded is not called.
 */
public abstract class KktLoader {

    public static final String TAG = KktLoader.class.getSimpleName();

    public static void load(final Activity activity, final Function1 onLoaded) {
        final ProgressDialog progress = DialogHelper.showProgress(activity,
                activity.getString(R.string.please_wait));

        WebKassaApi.fetchCashboxes(TAG, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(Object response_) {
                progress.dismiss();
                JSONObject response = (JSONObject) response_;
                if (response == null) {
                    return;
                }
                JSONArray errors = response.optJSONArray("Errors");
                if (errors != null && errors.length() > 0) {
                    JSONObject error = errors.optJSONObject(0);
                    ErrorMessageHelper.showErrorMessage(error != null ? error.optString("Text", "") : "");
                    return;
                }
                JSONObject data = response.optJSONObject("Data");
                JSONObject cashbox = findCashbox(data != null ? data.optJSONArray("List") : null, WebKassaApi.getName());
                if (cashbox == null) {
                    ErrorMessageHelper.showErrorMessage(activity.getString(R.string.device_not_found));
                    return;
                }
                WebKassaApi.storeCashboxJson(cashbox);
                onLoaded.invoke(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                AppLogger.logVolleyError(error);
                ErrorMessageHelper.showError(error);
            }
        });
    }

    private static JSONObject findCashbox(JSONArray list, String name) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject cashbox = list.optJSONObject(i);
            if (cashbox != null && (name == null || name.isEmpty()
                    || name.equals(cashbox.optString("Name")) || name.equals(cashbox.optString("UniqueNumber")))) {
                return cashbox;
            }
        }
        return null;
    }
}
