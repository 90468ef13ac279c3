/*
 * Renders the list-select dialog with two printer entries, the second carrying a third string,
 * plus READY, CANCEL and ? buttons. READY's enabled callback is remembered across recompositions
 * and returns false. CANCEL and ? get default callbacks through mask 6.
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
final class TwoPrintersPreview implements Function2 {
    public static final TwoPrintersPreview INSTANCE = new TwoPrintersPreview();

    TwoPrintersPreview() {
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer $composer, int $changed) {
        // The body is skipped only when bits 0 and 1 of $changed equal 2 and the composer is
        // skipping; any other value runs it.
        if ((($changed & 3) != 2 || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1930484156, $changed, -1, "com.mellelor.core_compose.dialog.dialogs.ComposableSingletons$DialogListSelectKt.lambda-3.<anonymous> (DialogListSelect.kt:271)");
            }
            // The first entry uses the masked constructor with a null third value and mask 4; the
            // second passes all three strings.
            List items = CollectionsKt.listOf(new ListSelectItem[]{new ListSelectItem("Printer №1", "192.168.1.10:9100", (String) null, 4, (DefaultConstructorMarker) null), new ListSelectItem("Printer №2", "192.168.1.11:9100", "ESC/POS")});
            // The enabled-callback is remembered so recompositions reuse one instance
            $composer.startReplaceableGroup(-622617754);
            Object rememberedValue = $composer.rememberedValue();
            // The lambda is built only while the slot holds the empty sentinel, and stored so that
            // later passes get this same instance.
            if (rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = (Function0) () -> isReadyEnabled();
                $composer.updateRememberedValue(rememberedValue);
            }
            $composer.endReplaceableGroup();
            // Mask 2 gives READY the default no-op click while keeping the remembered callback,
            // which returns false.
            DialogButtonConfig discoverButton = new DialogButtonConfig("READY", (Function0) null, (Function0) rememberedValue, 2, (DefaultConstructorMarker) null);
            // Both entries and all three buttons are rebuilt on every run of the body; only
            // READY's enabled callback persists between runs.
            DialogListSelectKt.dialogListSelect("Select Printer", items, 0, false, "Click on the printer to test.", null, null, discoverButton, new DialogButtonConfig("CANCEL", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), new DialogButtonConfig("?", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), $composer, 24582, 108);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }

    /**
     * The constant false keeps READY disabled in this two-entry preview.
     */
    private static final boolean isReadyEnabled() {
        return false;
    }
}
