/*
 * Checkbox row whose checked state is kept in SharedPreferences under prefKey when both that key
 * and the app preferences exist. Otherwise it is kept in an in-memory field that starts at the
 * default.
 */
package com.mellelor.pos.settings;

import ui.ItemType;

import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;

public final class CheckBoxSetting extends BaseSetting {
    private int subtitleRes;
    private String prefKey;
    private boolean checkedDefault;

    private boolean currentValue = false;

    public CheckBoxSetting(int titleRes, boolean checkedDefault, String prefKey) {
        setTitleRes(titleRes);
        setSubtitleRes(0);
        this.checkedDefault = checkedDefault;
        this.prefKey = prefKey;
        currentValue = checkedDefault;
    }

    /**
     * Reads the base field, which this class never sets, so hasSubtitle is always false for
     * checkboxes.
     */
    @Override
    protected int getSubtitleValue() {
        return super.getSubtitleValue();
    }

    // Keeps the subtitle locally; the base value stays unset
    @Override
    protected void setSubtitleRes(int subtitleRes) {
        this.subtitleRes = subtitleRes;
    }

    public final boolean isChecked() {
        SharedPreferences prefs = LibApp.getPreferences();
        boolean defValue = isDefaultChecked();
        // An unset preference reads as checkedDefault; for example, the empty-quantity row reads
        // true until it is changed.
        return (prefKey != null && prefs != null) ? prefs.getBoolean(prefKey, defValue) : currentValue;
    }

    public final void setChecked(boolean checked) {
        SharedPreferences prefs = LibApp.getPreferences();
        if (prefKey != null && prefs != null) {
            // The in-memory value is written only when there is no key or no preferences.
            prefs.edit().putBoolean(prefKey, checked).apply();
        } else {
            currentValue = checked;
        }
    }

    public final boolean isDefaultChecked() {
        return checkedDefault;
    }

    @Override
    public ItemType getType() {
        return ItemType.CheckBox;
    }

    /**
     * Same as the three-argument constructor, then applies the given visibility.
     */
    public CheckBoxSetting(int titleRes, boolean checkedDefault, String prefKey, boolean visible) {
        setTitleRes(titleRes);
        setSubtitleRes(0);
        this.checkedDefault = checkedDefault;
        this.prefKey = prefKey;
        currentValue = checkedDefault;
        setVisible(visible);
    }
}
