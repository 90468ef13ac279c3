package app.lifepay;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

/**
 * The intent actions of the LifePay app's two payment methods, terminal and QR, from the settings
 * "pref_lifepay_terminal_action" and "pref_lifepay_qr_action". An unset action resolves to no app,
 * and the caller then reports the payment app as not found.
 */
public final class PaymentMethods {

    public static final PaymentMethods methods = new PaymentMethods();

    private PaymentMethods() {
    }

    public String terminal() {
        return action("pref_lifepay_terminal_action");
    }

    public String qr() {
        return action("pref_lifepay_qr_action");
    }

    private static String action(String key) {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString(key, "") : "";
    }
}
