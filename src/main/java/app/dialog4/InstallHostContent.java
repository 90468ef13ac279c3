/*
 * Composable body that DialogStackHostKt.install hands to AppTheme: unless the flags mark no
 * change and the composer is skipping, it renders renderHost for the stored stack, passing 0 so
 * renderHost checks for stack changes itself.
 */
package app.dialog4;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class InstallHostContent implements Function2<Composer, Integer, Unit> {

    /**
     * Set once at construction; every invocation renders this same stack.
     */
    final DialogStack stack;

    InstallHostContent(DialogStack stack) {
        this.stack = stack;
    }

    @Override
    public Unit invoke(Composer $composer, Integer $force) {
        if (($force & 3) != 2 || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1775978684,
                        $force, -1, "com.mellelor.pos.dlg.dialog.harness.installDialogStackHost.<anonymous>.<anonymous> (DialogStackHost.kt:36)");
            }
            DialogStackHostKt.renderHost(stack, $composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
