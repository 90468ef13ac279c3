package app.lifepay;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

/**
 * The LifePay account the terminal payment is sent with: login and password from the settings
 * "pref_lifepay_login" and "pref_lifepay_password"; "" when unset or preferences are unavailable.
 */
public final class Credentials {

    private Credentials() {
    }

    public static String getLogin() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_lifepay_login", "") : "";
    }

    public static String getPassword() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_lifepay_password", "") : "";
    }
}
