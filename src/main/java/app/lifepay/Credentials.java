package app.lifepay;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

/**
 * LifePay terminal settings kept in the preferences: whether the terminal is used, and the login
 * and password handed to the LifePay app.
 */
public abstract class Credentials {

    public static boolean isEnabled() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getBoolean("pref_lifepay_enabled", false);
        }
        return false;
    }

    public static void setEnabled(boolean enabled) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean("pref_lifepay_enabled", enabled).apply();
        }
    }

    public static String getLogin() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString("pref_lifepay_login", "") : "";
    }

    public static String getPassword() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getString("pref_lifepay_password", "") : "";
    }
}
