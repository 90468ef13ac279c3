/*
 * Renders the action variant of the list-select dialog through dialogListSelectWithAction. It
 * passes two fixed printer entries, a READY button that reports disabled, CANCEL and ? buttons,
 * and a Manual Settings label. The READY enabled callback is created in the composer's remember
 * slot on the first pass and read back on later passes, while the other buttons use default
 * callbacks.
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
final class ManualSettingsPreview implements Function2 {
    public static final ManualSettingsPreview INSTANCE = new ManualSettingsPreview();

    ManualSettingsPreview() {
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer $composer, int $changed) {
        // Only bits 0 and 1 of $changed matter: the body is skipped only when they equal 2 and the
        // composer is skipping, so 0, 1 or 3 always run it.
        if ((($changed & 3) != 2 || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1149428808, $changed, -1, "com.mellelor.core_compose.dialog.dialogs.ComposableSingletons$DialogListSelectKt.lambda-6.<anonymous> (DialogListSelect.kt:324)");
            }
            List items = CollectionsKt.listOf(new ListSelectItem[]{new ListSelectItem("Printer №1", "192.168.1.10:9100", (String) null, 4, (DefaultConstructorMarker) null), new ListSelectItem("Printer №2", "192.168.1.11:9100", (String) null, 4, (DefaultConstructorMarker) null)});
            // The enabled-callback is remembered so recompositions reuse one instance
            $composer.startReplaceableGroup(-394871415);
            Object rememberedValue = $composer.rememberedValue();
            // getEmpty is the sentinel for a slot that holds nothing yet; once the lambda is
            // stored, later passes take the stored value instead.
            if (rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = (Function0) () -> isReadyEnabled();
                $composer.updateRememberedValue(rememberedValue);
            }
            $composer.endReplaceableGroup();
            // Mask 2 replaces only the null onClick with the default, so READY keeps the
            // remembered callback, which returns false.
            DialogButtonConfig discoverButton = new DialogButtonConfig("READY", (Function0) null, (Function0) rememberedValue, 2, (DefaultConstructorMarker) null);
            // CANCEL and ? are both built with mask 6, so their click and enabled callbacks are
            // the defaults.
            DialogListSelectKt.dialogListSelectWithAction("Select Printer", items, 0, false, "Click on the printer to test.", null, null, discoverButton, new DialogButtonConfig("CANCEL", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), new DialogButtonConfig("?", (Function0) null, (Function0) null, 6, (DefaultConstructorMarker) null), "Manual Settings", null, $composer, 24582, 6, 2156);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }

    /**
     * Backs the remembered enabled callback, so READY stays disabled in this preview.
     */
    private static final boolean isReadyEnabled() {
        return false;
    }
}
