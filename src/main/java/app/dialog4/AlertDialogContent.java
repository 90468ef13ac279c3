package app.dialog4;

import K.m_2;

import S6.p_2;

final class AlertDialogContent implements p_2 {
    public static final AlertDialogContent instance = new AlertDialogContent();

    AlertDialogContent() {
    }

    // Empty content; only the Compose trace hooks remain
    public final void render(m_2 composer, int i) {
        // When the low two bits of i equal 2 (for example i = 6) and composer.v() is true, this
        // returns early and emits no trace.
        if ((i & 3) == 2 && composer.v()) {
            composer.A();
            return;
        }
        if (K.p_2.G()) {
            K.p_2.S(893125896, i, -1, "com.mellelor.pos.dlg.dialog.harness.ComposableSingletons$AlertDialogBuilderKt.lambda-1.<anonymous> (AlertDialogBuilder.kt:38)");
        }
        if (K.p_2.G()) {
            K.p_2.R();
        }
    }

    @Override
    public Object q(Object obj, Object obj2) {
        render((m_2) obj, ((Number) obj2).intValue());
        return F6.F_2.a;
    }
}
