package app.payment;

import app.model.Receipt;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.mellelor.pos.lib.ApiClient;
import com.mellelor.pos.lib.LibApp;

import org.json.JSONException;
import org.json.JSONObject;

import printer2.Money;

/**
 * Only static members are used. Every call posts to one endpoint, signs the request with the
 * stored password and reports through PaymentCallback.
 */
public abstract class OdengiApi {

    /**
     * The error code is empty for transport failures and null responses. Otherwise it is the
     * server's "error" field.
     */
    public interface PaymentCallback {
        void onSuccess(JSONObject result);
        void onError(String code, String description);
    }

    /**
     * This returns "" when preferences are unavailable or the key is unset. getPassword behaves
     * the same.
     */
    public static String getSid() {
        SharedPreferences prefs = LibApp.getPreferences();
        String sid = "";
        if(prefs != null) {
            sid = prefs.getString("pref_qr_o_dengi_sid", "");
        }
        return sid;
    }

    /**
     * A null or empty value removes the key, so getSid returns "" again. apply() writes
     * asynchronously.
     */
    public static void setSid(String sid) {
        SharedPreferences prefs = LibApp.getPreferences();
        if(prefs != null) {
            if(TextUtils.isEmpty(sid)) {
                prefs.edit().remove("pref_qr_o_dengi_sid").apply();
            } else {
                prefs.edit().putString("pref_qr_o_dengi_sid", sid).apply();
            }
        }
    }

    public static String getPassword() {
        SharedPreferences prefs = LibApp.getPreferences();
        String password = "";
        if(prefs != null) {
            password = prefs.getString("pref_qr_o_dengi_password", "");
        }
        return password;
    }

    public static void setPassword(String password) {
        SharedPreferences prefs = LibApp.getPreferences();
        if(prefs != null) {
            if(TextUtils.isEmpty(password)) {
                prefs.edit().remove("pref_qr_o_dengi_password").apply();
            } else {
                prefs.edit().putString("pref_qr_o_dengi_password", password).apply();
            }
        }
    }

    public static void createInvoice(Receipt receipt, PaymentCallback callback) {


        // Empty credentials are not rejected. The request is still signed and sent.
        String sid = getSid();
        String password = getPassword();

        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "createInvoice");
            request.put("version", 1005);
            request.put("sid", sid);
            // mktime is epoch milliseconds as text, so the signed content differs on every call.
            request.put("mktime", String.valueOf(System.currentTimeMillis()));
            request.put("lang", "ru");

            JSONObject data = new JSONObject();
            data.put("order_id", receipt.getUuid());
            data.put("desc", receipt.getDisplayName());
            // The total is sent in hundredths, so 150.5 becomes 15050. The int cast drops any
            // fraction left after rounding, and totals beyond Integer.MAX_VALUE hundredths clamp
            // to that maximum instead of wrapping.
            data.put("amount", (int) Money.round(receipt.getSum() * 100.0, 2));
            data.put("currency", "KGS");
            data.put("test", 1);
            data.put("transtype", JSONObject.NULL);
            data.put("long_term", 0);
            data.put("user_to", JSONObject.NULL);

            data.put("date_life", JSONObject.NULL);
            data.put("date_start_push", JSONObject.NULL);
            data.put("count_push", JSONObject.NULL);
            data.put("send_push", 1);
            data.put("send_sms", 1);

            data.put("result_url", JSONObject.NULL);
            data.put("success_url", JSONObject.NULL);
            data.put("fail_url", JSONObject.NULL);
            data.put("fields_other", "");

            request.put("data", data);

            // The signature covers the request as serialized at this point, so hash must be added
            // last. A field put after this line is unsigned. Reordering the puts changes the
            // serialized text and therefore the hash.
            String hash = Money.hash(request.toString(), password);
            request.put("hash", hash);
        }catch (JSONException je) {
            je.printStackTrace();
        }

        String url = "https://mwalletsitold.dengi.o.kg/api/json/json.php";

        // With a null callback the request is still sent and its result is ignored.
        ApiClient.postJsonUtf8("ODengiUtils", url, request,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            // A null response is reported with an empty code and description.
                            if (response == null) {
                                callback.onError("", "");
                            } else {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    String errorCode = data.optString("error", "");
                                    // Any non-empty error code counts as failure. A response
                                    // without a data object counts as success.
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        callback.onError(errorCode, data.optString("desc", ""));
                                        return;
                                    }
                                }
                                callback.onSuccess(response);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // The empty code separates transport failures from server errors.
                            callback.onError("", error.toString());
                        }
                    }
                });
    }

    /**
     * This uses the given sid and password rather than the stored ones, and sends order and
     * invoice ids as null.
     */
    public static void checkStatusBySid(String sid, String password, PaymentCallback callback) {


        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "statusPayment");
            request.put("version", 1005);
            request.put("sid", sid);
            request.put("mktime", String.valueOf(System.currentTimeMillis()));
            request.put("lang", "ru");

            JSONObject data = new JSONObject();
            data.put("order_id", JSONObject.NULL);
            data.put("invoice_id", JSONObject.NULL);
            data.put("mark", JSONObject.NULL);

            request.put("data", data);

            String hash = Money.hash(request.toString(), password);
            request.put("hash", hash);
        }catch (JSONException je) {
            je.printStackTrace();
        }

        String url = "https://mwalletsitold.dengi.o.kg/api/json/json.php";

        ApiClient.postJsonUtf8("ODengiUtils", url, request,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(callback != null) {
                            if(response == null){
                                callback.onError("", "");
                            } else {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    String errorCode = data.optString("error", "");
                                    // Only codes 14 and 24 are reported as errors here. Any other
                                    // code, even a non-empty one, reaches onSuccess, so callers
                                    // must inspect the response themselves.
                                    switch (errorCode){
                                        case "14":
                                        case "24":
                                            callback.onError(errorCode, data.optString("desc", ""));
                                            return;
                                    }
                                }
                                callback.onSuccess(response);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("", error.toString());
                        }
                    }
                });
    }

    /**
     * This uses the stored credentials. Any non-empty error code goes to onError, unlike
     * checkStatusBySid.
     */
    public static void checkStatusByInvoice(String invoiceId, String orderId, PaymentCallback callback){

        String sid = getSid();
        String password = getPassword();

        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "statusPayment");
            request.put("version", 1005);
            request.put("sid", sid);
            request.put("mktime", String.valueOf(System.currentTimeMillis()));
            request.put("lang", "ru");

            JSONObject data = new JSONObject();
            data.put("order_id", orderId);
            data.put("invoice_id", invoiceId);
            data.put("mark", JSONObject.NULL);

            request.put("data", data);

            String hash = Money.hash(request.toString(), password);
            request.put("hash", hash);
        }catch (JSONException je) {
            je.printStackTrace();
        }

        String url = "https://mwalletsitold.dengi.o.kg/api/json/json.php";

        ApiClient.postJsonUtf8("ODengiUtils", url, request,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            if (response == null) {
                                callback.onError("", "");
                            } else {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    String errorCode = data.optString("error", "");
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        callback.onError(errorCode, data.optString("desc", ""));
                                        return;
                                    }
                                }
                                callback.onSuccess(response);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("", error.toString());
                        }
                    }
                });
    }

    /**
     * This uses the stored credentials and sends only the invoice id. Any non-empty error code
     * goes to onError.
     */
    public static void cancelInvoice(String invoiceId, PaymentCallback callback){

        String sid = getSid();
        String password = getPassword();

        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "invoiceCancel");
            request.put("version", 1005);
            request.put("sid", sid);
            request.put("mktime", String.valueOf(System.currentTimeMillis()));
            request.put("lang", "ru");

            JSONObject data = new JSONObject();
            data.put("invoice_id", invoiceId);

            request.put("data", data);

            String hash = Money.hash(request.toString(), password);
            request.put("hash", hash);
        }catch (JSONException je) {
            je.printStackTrace();
        }

        String url = "https://mwalletsitold.dengi.o.kg/api/json/json.php";

        ApiClient.postJsonUtf8("ODengiUtils", url, request,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            if (response == null) {
                                callback.onError("", "");
                            } else {
                                JSONObject data = response.optJSONObject("data");
                                if (data != null) {
                                    String errorCode = data.optString("error", "");
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        callback.onError(errorCode, data.optString("desc", ""));
                                        return;
                                    }
                                }
                                callback.onSuccess(response);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("", error.toString());
                        }
                    }
                });
    }


}
