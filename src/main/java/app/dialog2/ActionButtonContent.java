/*
 * Composable body of the dialog's action button. invoke unboxes the three Function3 arguments, and
 * content passes the stored text with Color.b.f() to TextKt.b, skipping when the composer allows
 * it.
 */
package app.dialog2;

import kotlin.Unit;

import H.TextKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import c0.Color;

import androidx.compose.foundation.layout.RowScope;

final class ActionButtonContent implements Function3 {
    final String text;

    ActionButtonContent(String text) {
        this.text = text;
    }

    public final void content(RowScope buttonScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(buttonScope, "$this$Button");
        // 17 is 1 + 16, so the body is skipped only when the lowest bit of changed is clear, bit
        // 16 is set and the composer is skipping. buttonScope is checked non-null but never
        // compared.
        if ((changed & 17) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1557257699, changed, -1, "com.example.core_compose.dialog.dialogs.DialogListSelectContent.<anonymous>.<anonymous> (DialogListSelect.kt:171)");
            }
            TextKt.b(text, null, Color.b.f(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        content((RowScope) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }
}
