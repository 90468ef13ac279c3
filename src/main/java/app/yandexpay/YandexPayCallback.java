package app.yandexpay;

import org.json.JSONObject;

/**
 * Receives the answers of YandexPayService: each operation (OPERATION_CREATE, OPERATION_RESULT,
 * OPERATION_CANCEL, OPERATION_RETURN) with the server's answer under "data", or an error.
 */
public interface YandexPayCallback {
    void onOperation(String method, JSONObject message);

    void onError(String errorRequest, String message);
}
