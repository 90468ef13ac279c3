/*
 * Turns failures into user-facing text and shows it. getErrorType reduces a Volley error to one of
 * six Volley class names when its text contains one. translateKey maps those names, numeric code
 * strings and status keys to localized strings. showErrorMessage shows the result as a short
 * toast, prefixing the localized error title when no translation exists. getMessageFor resolves a
 * Volley error, a string resource id, a send error result or any other object to a message, while
 * getErrorText returns untranslated text.
 */
package printer2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import app.dialog4.DialogHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;
import com.mellelor.pos.newcaskg.NewCasFiscalService.SendResult;

import org.json.JSONObject;

public abstract class ErrorMessageHelper {

    /**
     * Despite the name, the translated text goes to DialogHelper.showMessage, not to a Toast.
     */
    public static void showToast(Context context, String mes) {
        DialogHelper.showMessage(context, translateKey(mes));
    }

    public static void showMessage(String message) {
        // Shows the text as given, with no translateKey step.
        DialogHelper.showMessage(LibApp.getAppContext(), message);
    }

    public static String getErrorType(VolleyError error) {
        // A null error yields an empty string.
        if (error == null)
            return "";

        String data = error.toString();
        // The first matching name wins and replaces the whole text; an error whose text matches
        // none, such as "com.android.volley.ParseError: x", is returned unchanged, message
        // included.
        if (data.contains("com.android.volley.AuthFailureError")) {
            data = "com.android.volley.AuthFailureError";
        } else if (data.contains("com.android.volley.ClientError")) {
            data = "com.android.volley.ClientError";
        } else if (data.contains("com.android.volley.NetworkError")) {
            data = "com.android.volley.NetworkError";
        } else if (data.contains("com.android.volley.NoConnectionError")) {
            data = "com.android.volley.NoConnectionError";
        } else if (data.contains("com.android.volley.ServerError")) {
            data = "com.android.volley.ServerError";
        } else if (data.contains("com.android.volley.TimeoutError")) {
            data = "com.android.volley.TimeoutError";
        }
        return data;
    }

    public static String getErrorText(Object value) {
        String data;
        if (value instanceof VolleyError) {
            //noinspection ConstantConditions
            data = getErrorType((VolleyError) value);
        } else if (value instanceof Integer) {
            // An Integer becomes its decimal text, so 401 gives "401", which translateKey can map;
            // a null value falls through to toString and throws NullPointerException.
            data = String.valueOf(value);
        } else {
            data = value.toString();
        }
        return data;
    }

    public static String getMessageFor(Object value) {
        String message;
        if (value instanceof VolleyError) {
            //noinspection ConstantConditions
            message = getErrorType((VolleyError) value);
            // Volley errors are translated here, unlike in getErrorText.
            message = translateKey(message);
        } else if (value instanceof Integer) {
            // An Integer is treated as a string resource id; an id with no string makes Resources
            // throw NotFoundException.
            message = LibApp.getResourcesFromApp().getString((Integer) value);
        } else if (value instanceof SendResult.ErrorResult) {
            message = ((SendResult.ErrorResult) value).getErrorMessage();
        } else {
            message = value.toString();
        }
        return message;
    }

    public static String getStatusCode(VolleyError error) {
        // error must not be null because its networkResponse is read directly; without a response,
        // the fixed text is returned instead of a code.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            return String.valueOf(networkResponse.statusCode);
        } else {
            return "Status code is not defined";
        }
    }

    public static String translateKey(String key) {
        Resources res = LibApp.getResourcesFromApp();
        // Any key without a case is returned unchanged, and showErrorMessage relies on that to
        // detect untranslated text; a null key makes the switch throw NullPointerException.
        switch (key) {
            case "com.android.volley.AuthFailureError":
                key = res.getString(R.string.com_android_volley_AuthFailureError);
                break;
            case "com.android.volley.ClientError":
                key = res.getString(R.string.com_android_volley_ClientError);
                break;
            case "com.android.volley.NetworkError":
                key = res.getString(R.string.com_android_volley_NetworkError);
                break;
            case "com.android.volley.NoConnectionError":
                key = res.getString(R.string.com_android_volley_NoConnectionError);
                break;
            case "com.android.volley.ServerError":
                key = res.getString(R.string.com_android_volley_ServerError);
                break;
            case "com.android.volley.TimeoutError":
                key = res.getString(R.string.com_android_volley_TimeoutError);
                break;
            case "error_printer_connect":
                key = res.getString(R.string.error_printer_connect);
                break;
            case "error_printer":
                key = res.getString(R.string.error_printer_connect);
                break;
            case "1000":
                key = res.getString(R.string.error_1000);
                break;
            case "1001":
                key = res.getString(R.string.error_1001);
                break;
            case "1002":
                key = res.getString(R.string.error_1002);
                break;
            case "401":
                key = res.getString(R.string.http_code_401);
                break;
            case "402":
                key = res.getString(R.string.http_code_402);
                break;
            case "403":
                key = res.getString(R.string.http_code_403);
                break;
            case "409":
                key = res.getString(R.string.http_code_409);
                break;
            case "422":
                key = res.getString(R.string.http_code_422);
                break;
            case "500":
                key = res.getString(R.string.http_code_500);
                break;
            case "501":
                key = res.getString(R.string.http_code_501);
                break;
            case "505":
                key = res.getString(R.string.http_code_505);
                break;
            case "506":
                key = res.getString(R.string.http_code_506);
                break;
            case "508":
                key = res.getString(R.string.http_code_508);
                break;
            case "600":
                key = res.getString(R.string.http_code_600);
                break;
            case "601":
                key = res.getString(R.string.http_code_601);
                break;
            case "602":
                key = res.getString(R.string.http_code_602);
                break;
            case "701":
                key = res.getString(R.string.http_code_701);
                break;
            case "5000":
                key = res.getString(R.string.http_code_5050);
                break;
            case "5001":
                key = res.getString(R.string.http_code_5051);
                break;
            case "5002":
                key = res.getString(R.string.http_code_5052);
                break;
            case "user_not_match":
                key = res.getString(R.string.ru_user_not_match);
                break;
            case "shift_closed":
                key = res.getString(R.string.ru_shift_closed);
                break;
            case "register_deleted":
                key = res.getString(R.string.ru_register_deleted);
                break;
            case "shift_opened_other_user":
                key = res.getString(R.string.ru_shift_opened_other_user);
                break;
            case "user_opened_shift_other_register":
                key = res.getString(R.string.ru_user_opened_shift_other_register);
                break;
            case "cashier_access_denied":
                key = res.getString(R.string.ru_cashier_access_denied);
                break;
        }
        return key;
    }

    public static void showError(VolleyError error) {
        // A null error becomes an empty message, so only the generic error title is shown.
        String message = getErrorType(error);

        showErrorMessage(message);
    }

    public static void showErrorMessage(String message) {
        try {
            String errorMessage = translateKey(message);
            // Example: "com.android.volley.ParseError: x" has no case, so the toast reads the
            // localized error title, a space, then that text; an empty message gives just the
            // title and a space.
            if (TextUtils.equals(errorMessage, message)) {
                String title = LibApp.getResourcesFromApp().getString(R.string.error);
                errorMessage = title+" "+errorMessage;
            }
            LibUtils.showToastText(LibApp.getAppContext(), errorMessage, Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showErrorFromJson(JSONObject jsonStr) {
        String message = "";
        // A null object or a missing "error" field leaves the message empty, so only the generic
        // error title is shown.
        if (jsonStr != null)
            message = jsonStr.optString("error", "");
        showErrorMessage(message);
    }

}
