package app.lifepay;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

/**
 * The LifePay account the terminal payment is sent with: login and password from the settings
 * "pref_lifepay_login" and "pref_lifepay_password"; "" when unset or preferences are unavailable.
 * Whether the terminal is used at all is the setting "pref_lifepay_enabled" (ActTerminals' switch).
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

    public static boolean isEnabled() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null && prefs.getBoolean("pref_lifepay_enabled", false);
    }

    public static void setEnabled(boolean enabled) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean("pref_lifepay_enabled", enabled).apply();
        }
    }
}
