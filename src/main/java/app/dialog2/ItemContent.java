package app.dialog2;

import F6.Unit;

import K.Composer;
import K.ComposerKt;

import S6.Function0;
import S6.Function1;
import S6.Function4;

import T6.Lambda;

import java.util.List;

import app.lazy.LazyItemScope;

/**
 * Draws the row at a given index of $items. Its radio is selected only when the index equals
 * $selectedIndex, so -1 selects none.
 */
public final class ItemContent extends Lambda implements Function4 {
    final List $items;
    final int $selectedIndex;
    final Function1 $onItemSelected;

    public ItemContent(List list, int i, Function1 callback) {
        super(4);
        this.$items = list;
        this.$selectedIndex = i;
        this.$onItemSelected = callback;
    }

    public final void drawLazyItem(LazyItemScope itemScope, int index, Composer composer, int changed) {
        int dirty = changed;
        if ((changed & 14) == 0) {
            dirty |= composer.Q(itemScope) ? 4 : 2;
        }
        if ((changed & 112) == 0) {
            dirty |= composer.h(index) ? 32 : 16;
        }
        // The mask 731 is compared with 146. The body runs unless bit 0 is clear and both the
        // itemScope and index slots hold their unchanged codes, 2 and 16.
        if ((dirty & 731) != 146 || !composer.v()) {
            if (ComposerKt.G()) {
                ComposerKt.S(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)");
            }
            ListSelectItem item = (ListSelectItem) this.$items.get(index);
            composer.e(-880921908);
            boolean isSelected = index == this.$selectedIndex;
            composer.e(-1275338290);
            // The index is re-checked only when its slot holds no known code. Slot 16 gives 16 ^
            // 48 = 32, which is not above 32, so it is trusted. Slot 32 always rebuilds the click
            // action.
            boolean invalid = composer.Q(this.$onItemSelected) | (((dirty & 112) ^ 48) > 32 && composer.h(index) || (dirty & 48) == 32);
            Object cached = composer.f();
            if (invalid || cached == Composer.a.a()) {
                cached = new ItemClickAction(this.$onItemSelected, index);
                composer.H(cached);
            }
            Function0 onClick = (Function0) cached;
            composer.M();
            // changed 0 makes the row compare all of its own arguments.
            DialogListSelectKt.listSelectRow(item, isSelected, onClick, composer, 0);
            composer.M();
            if (ComposerKt.G()) {
                ComposerKt.R();
            }
        } else {
            composer.A();
        }
    }

    @Override
    public Object n(Object p1, Object p2, Object p3, Object p4) {
        drawLazyItem((LazyItemScope) p1, ((Number) p2).intValue(), (Composer) p3, ((Number) p4).intValue());
        return Unit.a;
    }
}
