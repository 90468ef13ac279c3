package app.yandexpay;

import org.json.JSONObject;

/**
 * Results of YandexPayService. onOperation gets the operation's name (OPERATION_CREATE,
 * OPERATION_RESULT, OPERATION_RETURN or OPERATION_CANCEL) with the server's answer on the main
 * thread; onError gets a title (the error's code) and a message.
 */
public interface YandexPayCallback {

    void onOperation(String method, JSONObject message);

    void onError(String title, String message);
}
