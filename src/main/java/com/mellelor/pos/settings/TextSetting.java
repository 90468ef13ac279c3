/*
 * Row with a title, an optional subtitle id, optional text and an optional value object. The value
 * is the label for most rows that ActSettings builds. Constructors without a visibility argument
 * leave the row visible.
 */
package com.mellelor.pos.settings;

import ui.ItemType;

public final class TextSetting extends BaseSetting {
    private String text;

    private Object value;

    /**
     * Leaves the subtitle at the base default of 0, and hasValue is false.
     */
    public TextSetting(int titleRes) {
        setTitleRes(titleRes);
        text = null;
        value = null;
    }

    public final String getText() {
        return text;
    }

    public final Object getValue() {
        return value;
    }

    public final boolean hasValue() {
        return value != null;
    }

    @Override
    public boolean hasSubtitle() {
        return getSubtitleValue() > 0;
    }

    @Override
    public ItemType getType() {
        return ItemType.ComposeTextItem;
    }

    /**
     * A call with a String and a boolean, such as the display row's (id, "", flag), goes to the
     * (int, Object, boolean) constructor instead, because that match needs no boxing.
     */
    public TextSetting(int titleRes, String text, Object value) {
        setTitleRes(titleRes);
        setSubtitleRes(0);
        this.text = text;
        this.value = value;
    }

    public TextSetting(int titleRes, int subtitleRes, String text, Object value, boolean visible) {
        setTitleRes(titleRes);
        setSubtitleRes(subtitleRes);
        this.text = text;
        this.value = value;
        setVisible(visible);
    }

    public TextSetting(int titleRes, int subtitleRes, Object value, boolean visible) {
        setTitleRes(titleRes);
        setSubtitleRes(subtitleRes);
        text = null;
        this.value = value;
        setVisible(visible);
    }

    public TextSetting(int titleRes, int subtitleRes, Object value) {
        setTitleRes(titleRes);
        setSubtitleRes(subtitleRes);
        text = null;
        this.value = value;
    }

    public TextSetting(int titleRes, Object value, boolean visible) {
        setTitleRes(titleRes);
        setSubtitleRes(0);
        text = null;
        this.value = value;
        setVisible(visible);
    }

    public TextSetting(int titleRes, Object value) {
        setTitleRes(titleRes);
        setSubtitleRes(0);
        text = null;
        this.value = value;
    }
}
