/*
 * Draws whatever DialogFrame it is given by invoking that frame's stored content on the same
 * composer. The trace events around it are optional. DialogStackHostSingletons wraps the shared
 * instance as a composable lambda that a host calls once per frame.
 */
package app.dialog4;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

final class DialogStackHostContent implements Function3 {
    public static final DialogStackHostContent instance = new DialogStackHostContent();

    DialogStackHostContent() {
    }

    /**
     * Draws a frame's content, always passing 0 and ignoring changed. Trace calls run only when
     * ComposerKt.isTraceInProgress() is true.
     */
    public final void render(DialogFrame frame, Composer $composer, int changed) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(370598448, changed, -1, "com.mellelor.pos.dlg.dialog.harness.ComposableSingletons$DialogStackHostKt.lambda-1.<anonymous> (DialogStackHost.kt:25)");
        }
        frame.getContent().invoke($composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // Unboxes the third argument as the changed flags. A first argument that is not a
        // DialogFrame throws ClassCastException before anything is drawn.
        render((DialogFrame) obj, (Composer) obj2, ((Number) obj3).intValue());
        return kotlin.Unit.INSTANCE;
    }
}
