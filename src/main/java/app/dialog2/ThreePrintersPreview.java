/*
 * Renders the list-select dialog with three printer entries, 1 as the third argument, and READY,
 * CANCEL and ? buttons. Its remembered enabled callback returns true, so READY is enabled here,
 * unlike in the other previews. The middle entry is built with the three-string constructor, while
 * the first and last use the masked constructor.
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
final class ThreePrintersPreview implements Function2 {
    public static final ThreePrintersPreview INSTANCE = new ThreePrintersPreview();

    ThreePrintersPreview() {
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer $composer, int $changed) {
        // As in the sibling previews, the body is skipped only when ($changed & 3) equals 2 and
        // the composer is skipping.
        if ((($changed & 3) != 2 || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1867146448, $changed, -1, "com.mellelor.core_compose.dialog.dialogs.ComposableSingletons$DialogListSelectKt.lambda-4.<anonymous> (DialogListSelect.kt:289)");
            }
            // Entries 1 and 3 pass a null third value with mask 4; entry 2 supplies its third
            // string directly.
            List items = CollectionsKt.listOf(new ListSelectItem[]{new ListSelectItem("Printer №1", "192.168.1.10:9100", (String) null, 4, (DefaultConstructorMarker) null), new ListSelectItem("Printer №2", "192.168.1.11:9100", "ESC/POS"), new ListSelectItem("Printer №3", "192.168.1.12:9100", (String) null, 4, (DefaultConstructorMarker) null)});
            // The enabled-callback is remembered so recompositions reuse one instance
            $composer.startReplaceableGroup(884957062);
            Object rememberedValue = $composer.rememberedValue();
            // The slot is empty only until the first lambda is stored, so every later pass returns
            // that same callback.
            if (rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = (Function0) () -> isReadyEnabled();
                $composer.updateRememberedValue(rememberedValue);
            }
            $composer.endReplaceableGroup();
            // Mask 2 replaces only the onClick, so READY's enabled callback is the remembered one
            // that returns true.
            DialogButtonConfig discoverButton = new DialogButtonConfig("READY", (Function0) null, (Function0) rememberedValue, 2, (DefaultConstructorMarker) null);
            // The ? button is built with mask 6, so clicking it runs the default no-op.
            DialogListSelectKt.dialogListSelect("Select Printer", items, 1, false, "Click on the printer to test.", null, null, discoverButton, new DialogButtonConfig("CANCEL", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), new DialogButtonConfig("?", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), $composer, 24966, 104);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }

    /**
     * Returns true; this is the only preview here whose READY button reports enabled.
     */
    private static final boolean isReadyEnabled() {
        return true;
    }
}
