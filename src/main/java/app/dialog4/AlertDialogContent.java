package app.dialog4;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function2;

final class AlertDialogContent implements Function2 {
    public static final AlertDialogContent instance = new AlertDialogContent();

    AlertDialogContent() {
    }

    // Empty content; only the Compose trace hooks remain
    public final void render(Composer composer, int i) {
        // When the low two bits of i equal 2 (for example i = 6) and composer.getSkipping() is
        // true, this returns early and emits no trace.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(893125896, i, -1, "com.mellelor.pos.dlg.dialog.harness.ComposableSingletons$AlertDialogBuilderKt.lambda-1.<anonymous> (AlertDialogBuilder.kt:38)");
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        render((Composer) obj, ((Number) obj2).intValue());
        return kotlin.Unit.INSTANCE;
    }
}
