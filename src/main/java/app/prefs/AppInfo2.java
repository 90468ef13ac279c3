/*
 * Static helpers read the app's version name from the package manager and keep one boolean flag in
 * the shared preferences returned by LibApp.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mellelor.pos.lib.LibApp;

public abstract class AppInfo2 {
    /**
     * Gets the application version number
     *
     */
    public static String getVersionName() {
        try {
            PackageInfo pInfo = LibApp.getAppContext().getPackageManager().getPackageInfo(LibApp.getAppContext().getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package manager can't find this package, the stack trace is printed and the
            // fixed string "1.0.0" is returned instead.
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * Gets the application name
     *
     */
    public static String getAppName() {
        return "posshop";
    }

    public static boolean isSberUsed() {
        SharedPreferences preferences = LibApp.getPreferences();
        // With no preferences available, the flag reads as false and setSberUsed does nothing.
        if(preferences != null) {
            return preferences.getBoolean("pref_sber_used", false);
        }
        return false;
    }

    public static void setSberUsed(boolean val) {
        SharedPreferences preferences = LibApp.getPreferences();
        if(preferences != null) {
            preferences.edit().putBoolean("pref_sber_used", val).apply();
        }
    }
}
