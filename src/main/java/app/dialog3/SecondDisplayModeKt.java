/*
 * Returns the client display mode code: hidden when overlay permission is off, otherwise the saved
 * pref_second_display_mode, defaulting to compact receipt mode.
 */
package app.dialog3;

import android.content.SharedPreferences;

import app.clientdisplay.ClientDisplay;
import printer2.PermissionHelper;

public abstract class SecondDisplayModeKt {
    public static final int getSecondDisplayMode(SharedPreferences $this$secondDisplayMode) {
        return  !PermissionHelper.isOverlayEnabled() ? ClientDisplay.ViewMode.HiddenMode.INSTANCE.getCode() : $this$secondDisplayMode.getInt("pref_second_display_mode", new ClientDisplay.ViewMode.ReceiptMode.CompactReceiptMode().getCode());
    }
}
