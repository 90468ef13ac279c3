/*
 * Section title row with no subtitle, typed Header for the adapter.
 */
package com.mellelor.pos.settings;

import ui.ItemType;

public final class HeaderSetting extends BaseSetting {
    @Override
    public ItemType getType() {
        return ItemType.Header;
    }

    public HeaderSetting(int titleRes) {
        setTitleRes(titleRes);
        setSubtitleRes(0);
    }
}
