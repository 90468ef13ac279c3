/*
 * Renders the list-select dialog with twenty generated printer entries and READY and CANCEL
 * buttons that use default callbacks. Nothing is remembered, so every run of the body rebuilds the
 * list and both buttons.
 */
package app.dialog2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/* compiled from: DialogListSelect.kt */
final class ManyPrintersPreview implements Function2 {
    public static final ManyPrintersPreview INSTANCE = new ManyPrintersPreview();

    ManyPrintersPreview() {
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer $composer, int $changed) {
        if ((($changed & 3) != 2 || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1338321934, $changed, -1, "com.mellelor.core_compose.dialog.dialogs.ComposableSingletons$DialogListSelectKt.lambda-2.<anonymous> (DialogListSelect.kt:256)");
            }
            // IntRange(1, 20) includes both ends, which gives twenty numbers.
            Iterable numbers = new IntRange(1, 20);
            // IntRange is not a Collection, so collectionSizeOrDefault returns the fallback 10,
            // and the list grows past that as the twenty entries are added.
            Collection printers = new ArrayList(CollectionsKt.collectionSizeOrDefault(numbers, 10));
            Iterator it = numbers.iterator();
            while (it.hasNext()) {
                // IntRange's iterator is an IntIterator, so the cast holds and nextInt reads each
                // number without boxing.
                int number = ((IntIterator) it).nextInt();
                // Example: number 7 is appended to the label prefix and to the address prefix,
                // before the port suffix.
                printers.add(new ListSelectItem("Printer №" + number, "192.168.1." + number + ":9100", (String) null, 4, (DefaultConstructorMarker) null));
            }
            // The third button slot receives null instead of a config.
            DialogListSelectKt.dialogListSelect("Select Printer", (List) printers, 0, false, "Click on the printer to test.", null, null, new DialogButtonConfig("READY", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), new DialogButtonConfig("CANCEL", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), (DialogButtonConfig) null, $composer, 24966, 616);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }
}
