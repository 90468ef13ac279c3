/*
 * Base for one settings row: a title and an optional subtitle as string resource ids, plus a
 * visibility flag that starts true and that buildItems uses to drop rows. A subtitle id of 0 means
 * none.
 */
package com.mellelor.pos.settings;

import ui.ItemType;

public abstract class BaseSetting {
    private int titleRes;
    private int subtitleRes;
    private boolean visible = true;

    protected int getSubtitleValue() {
        return subtitleRes;
    }

    public boolean hasSubtitle() {
        return getSubtitleValue() > 0;
    }

    /**
     * Reads through getSubtitleValue, so a subclass override changes what callers get.
     */
    public final int getSubtitleId() {
        return getSubtitleValue();
    }

    protected final boolean isVisible() {
        return visible;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    public abstract ItemType getType();

    protected final void setVisible(boolean v) {
        visible = v;
    }

    protected void setSubtitleRes(int subtitleRes) {
        this.subtitleRes = subtitleRes;
    }

    protected final void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}
