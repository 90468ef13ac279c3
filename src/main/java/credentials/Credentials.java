package credentials;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mellelor.pos.lib.LibApp;

/**
 * Stored settings of the integration behind the drawer's menu_tf row (FrgMenuDrawer shows it configured or in Russia).
 * They are kept in the app's preferences; the drawer asks whether they are set.
 */
public abstract class Credentials {

    private static final String PREF_SETTINGS = "credentials.Credentials.PREF_SETTINGS";

    /** True once settings are stored. */
    public static boolean isConfigured() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null && !TextUtils.isEmpty(preferences.getString(PREF_SETTINGS, ""));
    }
}
