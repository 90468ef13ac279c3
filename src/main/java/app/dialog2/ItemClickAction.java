package app.dialog2;

import F6.Unit;

import S6.Function0;
import S6.Function1;

/**
 * Captures the row index when created, so each row reports its own position to onItemSelected.
 */
final class ItemClickAction implements Function0 {
    final Function1 onItemSelected;
    final int index;

    ItemClickAction(Function1 onItemSelected, int index) {
        this.onItemSelected = onItemSelected;
        this.index = index;
    }

    public final void invoke() {
        onItemSelected.j(index);
    }

    @Override
    public Object c() {
        invoke();
        return Unit.a;
    }
}
