/*
 * Defines a settings item that carries only a title resource and reports the type SimpleTextItem.
 */
package com.mellelor.pos.settings;

import ui.ItemType;

public final class SimpleTextItem extends BaseSetting {


    public SimpleTextItem(int i) {
        super();
        setTitleRes(i);
    }

    @Override
    public ItemType getType() {
        return ItemType.SimpleTextItem;
    }
}
