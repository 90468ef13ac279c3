/*
 * Renders the list-select dialog in its searching state. It passes an empty item list, true as the
 * fourth argument and a searching message. READY gets an enabled callback that returns false, and
 * CANCEL uses default callbacks. The enabled lambda is stored in the composer's remember slot on
 * the first pass and reused afterwards.
 */
package app.dialog2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

/* compiled from: DialogListSelect.kt */
final class SearchingPreview implements Function2 {
    public static final SearchingPreview INSTANCE = new SearchingPreview();

    SearchingPreview() {
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer $composer, int $changed) {
        // The body is skipped only when bits 0 and 1 of $changed read 2 and the composer is
        // skipping.
        if ((($changed & 3) != 2 || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2098950106, $changed, -1, "com.mellelor.core_compose.dialog.dialogs.ComposableSingletons$DialogListSelectKt.lambda-5.<anonymous> (DialogListSelect.kt:309)");
            }
            // With no entries, the message is the only content the list area is given.
            List emptyList = CollectionsKt.emptyList();
            // The enabled-callback is remembered so recompositions reuse one instance
            $composer.startReplaceableGroup(-1902442872);
            Object rememberedValue = $composer.rememberedValue();
            // Holding the stored lambda across passes keeps READY's enabled callback the same
            // object, so configs built on different passes compare equal.
            if (rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = (Function0) () -> isReadyEnabled();
                $composer.updateRememberedValue(rememberedValue);
            }
            $composer.endReplaceableGroup();
            // READY uses mask 2 and keeps the remembered false callback, CANCEL uses mask 6 and
            // gets both defaults, and the third button slot is null.
            DialogListSelectKt.dialogListSelect("Select Printer", emptyList, 0, true, "Searching for printers...", null, null, new DialogButtonConfig("READY", (Function0) null, (Function0) rememberedValue, 2, (DefaultConstructorMarker) null), new DialogButtonConfig("CANCEL", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), (DialogButtonConfig) null, $composer, 27702, 612);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }

    /**
     * Returning false keeps READY disabled while the search is shown.
     */
    private static final boolean isReadyEnabled() {
        return false;
    }
}
