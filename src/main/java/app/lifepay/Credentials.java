package app.lifepay;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

/**
 * The LifePay login and password stored in the app's preferences; a terminal payment passes them
 * to the LifePay app.
 */
public abstract class Credentials {

    public static String getLogin() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_lifepay_login", "") : "";
    }

    public static String getPassword() {
        SharedPreferences prefs = LibApp.getPreferences();
        return prefs != null ? prefs.getString("pref_lifepay_password", "") : "";
    }
}
