package app.yandex;

import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;

import org.json.JSONException;
import org.json.JSONObject;

import app.yandexpay.YandexPayCallback;
import printer2.ErrorMessageHelper;

/**
 * A Yandex Pay sale through the integration's server, whose address is the "pref_yandex_pay_url"
 * setting. pay creates the sale, subscribe asks for its state, connect returns a paid sale and
 * disconnect cancels the open one. Each answer goes to the callback under the operation's name;
 * the sale token of the last created sale is the transaction key.
 */
public final class YandexPayService {

    private static final String TAG = "YandexPayService";

    private static String transactionKey = "";

    private YandexPayService() {
    }

    static String getApiUrl() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_yandex_pay_url", "") : "";
    }

    public static String getTransactionKey() {
        return transactionKey;
    }

    /** Creates a sale of the sum for the integration; its sale_token becomes the transaction key. */
    public static void pay(double sum, String integrationId, YandexPayCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("integration", integrationId);
            body.put("amount", sum);
        } catch (JSONException ignored) {
        }
        post("/sales", body, "OPERATION_CREATE", callback);
    }

    /** Asks for the state of the open sale. */
    public static void subscribe(YandexPayCallback callback) {
        post("/sales/status", saleBody(transactionKey), "OPERATION_RESULT", callback);
    }

    /** Returns the sum of the sale with the given transaction key. */
    public static void connect(String key, double sum, YandexPayCallback callback) {
        JSONObject body = saleBody(key);
        try {
            body.put("amount", sum);
        } catch (JSONException ignored) {
        }
        post("/sales/return", body, "OPERATION_RETURN", callback);
    }

    /** Cancels the open sale. */
    public static void disconnect(YandexPayCallback callback) {
        post("/sales/cancel", saleBody(transactionKey), "OPERATION_CANCEL", callback);
    }

    private static JSONObject saleBody(String key) {
        JSONObject body = new JSONObject();
        try {
            body.put("sale_token", key);
        } catch (JSONException ignored) {
        }
        return body;
    }

    private static void post(String path, JSONObject body, String operation, YandexPayCallback callback) {
        String url = getApiUrl();
        if (url.isEmpty()) {
            callback.onError("", "Yandex Pay: pref_yandex_pay_url is not set");
            return;
        }
        ApiClient.postJson(TAG, url + path, body, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if ("OPERATION_CREATE".equals(operation) && data != null) {
                    transactionKey = data.optString("sale_token", transactionKey);
                }
                callback.onOperation(operation, response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(ErrorMessageHelper.getStatusCode(error), ErrorMessageHelper.getMessageFor(error));
            }
        });
    }
}
