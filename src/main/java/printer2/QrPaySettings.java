/*
 * Stores an int QR mode in app preferences under one key. getQrMode returns -1 when the mode was
 * never set or preferences are unavailable, and setQrMode silently does nothing without
 * preferences.
 */
package printer2;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

public abstract class QrPaySettings {

    public static int getQrMode() {
        int qr = -1;
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            qr = preferences.getInt("com.mellelor.pos.lib.LibQrPay.PREF_QR", -1);
        }
        return qr;
    }

    public static void setQrMode(int value) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            preferences.edit().putInt("com.mellelor.pos.lib.LibQrPay.PREF_QR", value).apply();
        }
    }
}
