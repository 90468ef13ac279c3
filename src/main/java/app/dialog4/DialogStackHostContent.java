package app.dialog4;

import K.m_2;
import K.p_2;

import S6.q_2;

import T6.s_2;

final class DialogStackHostContent implements q_2 {
    public static final DialogStackHostContent instance = new DialogStackHostContent();

    DialogStackHostContent() {
    }

    /**
     * Draws a frame's content, always passing 0 and ignoring changed. Trace calls run only when
     * p_2.G() is true.
     */
    public final void render(DialogFrame frame, m_2 $composer, int changed) {
        s_2.f(frame, "frame");
        if (p_2.G()) {
            p_2.S(370598448, changed, -1, "com.mellelor.pos.dlg.dialog.harness.ComposableSingletons$DialogStackHostKt.lambda-1.<anonymous> (DialogStackHost.kt:25)");
        }
        frame.getContent().q($composer, 0);
        if (p_2.G()) {
            p_2.R();
        }
    }

    @Override
    public Object h(Object obj, Object obj2, Object obj3) {
        render((DialogFrame) obj, (m_2) obj2, ((Number) obj3).intValue());
        return F6.F_2.a;
    }
}
