package app.lifepay;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

/**
 * The intent actions that open the LifePay app for a terminal (card) payment and for a QR
 * payment. They are kept in the app's preferences.
 */
public final class PaymentMethods {

    public static final PaymentMethods INSTANCE = new PaymentMethods();

    private PaymentMethods() {
    }

    public String getTerminalAction() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_lifepay_terminal_action", "") : "";
    }

    public String getQrAction() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_lifepay_qr_action", "") : "";
    }
}
