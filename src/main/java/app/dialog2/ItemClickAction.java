/*
 * Binds a fixed row index to a one-argument selection callback, so the row's no-argument click
 * reports that index, for example onItemSelected(3) for the fourth row.
 */
package app.dialog2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class ItemClickAction implements Function0 {
    final Function1 onItemSelected;
    final int index;

    ItemClickAction(Function1 onItemSelected, int index) {
        this.onItemSelected = onItemSelected;
        this.index = index;
    }

    public final void selectItem() {
        onItemSelected.invoke(index);
    }

    @Override
    public Object invoke() {
        selectItem();
        return Unit.INSTANCE;
    }
}
