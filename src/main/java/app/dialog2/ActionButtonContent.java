package app.dialog2;

import F6.Unit;

import H.TextKt;

import K.Composer;
import K.ComposerKt;

import S6.Function3;

import T6.Intrinsics;

import c0.Color;

import v.L_2;

/**
 * Draws the action button's label from the text captured when this object is created.
 */
final class ActionButtonContent implements Function3 {
    final String text;

    ActionButtonContent(String text) {
        this.text = text;
    }

    public final void content(L_2 buttonScope, Composer composer, int changed) {
        Intrinsics.f(buttonScope, "$this$Button");
        // The scope argument is never compared. The body is skipped only when bit 0 is clear and
        // bit 4 holds its lower code, 16.
        if ((changed & 17) == 16 && composer.v()) {
            composer.A();
        } else {
            if (ComposerKt.G()) {
                ComposerKt.S(-1557257699, changed, -1, "com.example.core_compose.dialog.dialogs.DialogListSelectContent.<anonymous>.<anonymous> (DialogListSelect.kt:171)");
            }
            TextKt.b(text, null, Color.b.f(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            if (ComposerKt.G()) {
                ComposerKt.R();
            }
        }
    }

    @Override
    public Object h(Object p1, Object p2, Object p3) {
        content((L_2) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.a;
    }
}
