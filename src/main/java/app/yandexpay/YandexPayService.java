package app.yandexpay;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mellelor.pos.lib.LibApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the Yandex Pay terminal service. A sale is created for an integration, its result is
 * polled, and it can be cancelled or returned. Every answer goes to the caller's YandexPayCallback
 * on the main thread, as the operation name with the server's JSON under "data".
 * The service address is the "pref_yandex_pay_url" setting.
 */
public abstract class YandexPayService {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Key of the last created sale; a manual confirm and a return refer to it. */
    private static String transactionKey = "";
    private static String integrationId = "";

    static String getApiUrl() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_yandex_pay_url", "") : "";
    }

    public static String getTransactionKey() {
        return transactionKey;
    }

    /** Creates a sale of sum on the terminal of the integration; answers OPERATION_CREATE. */
    public static void startSale(double sum, String integration, YandexPayCallback callback) {
        integrationId = integration != null ? integration : "";
        transactionKey = "";
        JSONObject body = new JSONObject();
        try {
            body.put("integration_id", integrationId);
            body.put("amount", sum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("OPERATION_CREATE", "/sale/create", body, callback);
    }

    /** Asks for the result of the created sale; answers OPERATION_RESULT. */
    public static void start(YandexPayCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("integration_id", integrationId);
            body.put("sale_token", transactionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("OPERATION_RESULT", "/sale/result", body, callback);
    }

    /** Cancels the created sale; answers OPERATION_CANCEL. */
    public static void stop(YandexPayCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("integration_id", integrationId);
            body.put("sale_token", transactionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("OPERATION_CANCEL", "/sale/cancel", body, callback);
    }

    /** Returns sum of the sale with the given key; answers OPERATION_RETURN. */
    public static void startReturn(String key, double sum, YandexPayCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("integration_id", integrationId);
            body.put("sale_token", key);
            body.put("amount", sum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("OPERATION_RETURN", "/sale/return", body, callback);
    }

    private static void post(String operation, String path, JSONObject body, YandexPayCallback callback) {
        String base = getApiUrl();
        if (TextUtils.isEmpty(base)) {
            mainHandler.post(() -> callback.onError(operation, "pref_yandex_pay_url is not set"));
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
                    in.close();
                }
                String text = buffer.toString("UTF-8");
                if (code >= 400) {
                    mainHandler.post(() -> callback.onError(operation, text));
                    return;
                }
                JSONObject data = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
                String token = data.optString("sale_token", "");
                if (!TextUtils.isEmpty(token)) transactionKey = token;
                JSONObject message = new JSONObject();
                message.put("data", data);
                mainHandler.post(() -> callback.onOperation(operation, message));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(operation, String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
