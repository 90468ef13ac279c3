/*
 * Draws one entry of the dialog's LazyColumn. drawLazyItem reads the ListSelectItem at the index,
 * marks it selected when the index equals the captured selectedIndex, and passes a remembered
 * ItemClickAction for that index to DialogListSelectKt.listSelectRow. buildLazyColumn creates a
 * new instance each time it runs.
 */
package app.dialog2;

import kotlin.Unit;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Lambda;

import java.util.List;

import androidx.compose.foundation.lazy.LazyItemScope;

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
            dirty |= composer.changed(itemScope) ? 4 : 2;
        }
        if ((changed & 112) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        if ((dirty & 731) != 146 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)");
            }
            // index must be a valid list position, and every element must be a ListSelectItem or
            // the cast throws.
            ListSelectItem item = (ListSelectItem) this.$items.get(index);
            composer.startReplaceableGroup(-880921908);
            boolean isSelected = index == this.$selectedIndex;
            composer.startReplaceableGroup(-1275338290);
            // The click action is rebuilt when the callback changed or the index did. For a slot
            // of 32 (changed), (dirty & 48) == 32 holds. For 16 (unchanged), 16 ^ 48 is 32, which
            // is not above 32, so nothing is rebuilt. For 0, 48 > 32, so the composer compares
            // index itself.
            boolean invalid = composer.changed(this.$onItemSelected) | (((dirty & 112) ^ 48) > 32 && composer.changed(index) || (dirty & 48) == 32);
            Object cached = composer.rememberedValue();
            if (invalid || cached == Composer.Companion.getEmpty()) {
                cached = new ItemClickAction(this.$onItemSelected, index);
                composer.updateRememberedValue(cached);
            }
            Function0 onClick = (Function0) cached;
            composer.endReplaceableGroup();
            // changed 0 leaves every row argument unknown, so listSelectRow compares item,
            // selection and onClick itself.
            DialogListSelectKt.listSelectRow(item, isSelected, onClick, composer, 0);
            composer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4) {
        drawLazyItem((LazyItemScope) p1, ((Number) p2).intValue(), (Composer) p3, ((Number) p4).intValue());
        return Unit.INSTANCE;
    }
}
