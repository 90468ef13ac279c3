package app.dialog2;

import H.D_2;

import J0.i_2;

import K.B1_2;
import K.K0_2;
import K.U0_2;
import K.W0_2;
import K.f_2;
import K.m_2;
import K.p_2;

import T6.s_2;

import W.c_2;
import W.j_2;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import p0.w_2;

import v.J_2;
import v.b_2;
import v.k_2;

import app.text.style.H_2;

/**
 * Progress dialog body: a row with a 40-unit element from H.O_2 followed by the message, drawn
 * inside DialogComponents.dialogSurface.
 */
public abstract class DialogProgress {

    /**
     * message must be non-null. It is the only argument with a change field, which uses bits 2 and
     * 4.
     */
    public static final void progressContent(final String message, m_2 composer, final int changed) {
        s_2.f(message, "message");
        m_2 group = composer.r(1024968053);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (group.Q(message) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }

        // Equality with 2 needs bit 1 set and bit 0 clear. A true comparison sets 4 instead, so a
        // message that compares different always runs the body.
        if ((dirty & 3) == 2 && group.v()) {
            group.A();
        } else {
            if (p_2.G()) {
                p_2.S(
                    1024968053,
                    dirty,
                    -1,
                    "com.mellelor.core_compose.dialog.dialogs.DialogProgressContent (DialogProgress.kt:20)"
                );
            }

            DialogComponents.dialogSurface(null, false, S.c_2.b(group, -1869406931, true, new S6.q_2() {
                public final void content(k_2 $this$DialogSurface, m_2 composer, int changed) {
                    s_2.f($this$DialogSurface, "$this$DialogSurface");
                    // 17 covers bits 0 and 4. The receiver's field is never filled in here, so
                    // only bit 4 and bit 0 of changed decide whether the body is bypassed.
                    if ((changed & 17) == 16 && composer.v()) {
                        composer.A();
                    } else {
                        if (p_2.G()) {
                            p_2.S(-1869406931, changed, -1, "com.mellelor.core_compose.dialog.dialogs.DialogProgressContent.<anonymous> (DialogProgress.kt:23)");
                        }

                        c_2.c_3 verticalAlignment = c_2.a.f();
                        j_2.a_2 companion = j_2.a_5;
                        j_2 rowModifier = PaddingKt.h(companion, i_2.p((float) 8));
                        composer.e(693286680);
                        p0.G_2 rowMeasurePolicy = J_2.a(b_2.a.d(), verticalAlignment, composer, 48);
                        composer.e(-1323940314);
                        int compositeKeyHash = K.j_2.a(composer, 0);
                        K.x_2 localMap = composer.E();
                        r0.g_2.a_2 node = r0.g_2.f0;
                        S6.a_2 factory = node.a();
                        S6.q_2 materializer = w_2.a(rowModifier);
                        if (!(composer.w() instanceof f_2)) {
                            K.j_2.c();
                        }

                        composer.u();
                        if (composer.l()) {
                            composer.P(factory);
                        } else {
                            composer.G();
                        }

                        m_2 updater = B1_2.a(composer);
                        B1_2.b(updater, rowMeasurePolicy, node.c());
                        B1_2.b(updater, localMap, node.e());
                        S6.p_2 setCompositeKeyHash = node.b();
                        if (updater.l() || !s_2.a(updater.f(), compositeKeyHash)) {
                            updater.H(compositeKeyHash);
                            updater.o(compositeKeyHash, setCompositeKeyHash);
                        }

                        materializer.h(W0_2.a(W0_2.b(composer)), composer, 0);
                        composer.e(2058660585);
                        v.M_2 rowScope = v.M_2.a;
                        H.O_2.a(SizeKt.m(companion, i_2.p((float) 40)), 0L, 0.0F, 0L, 0, composer, 6, 30);
                        H_2 textStyle = D_2.a.c(composer, D_2.b).b();
                        H.o0_2.b(message, PaddingKt.l(companion, i_2.p((float) 20), 0.0F, 0.0F, 0.0F, 14, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle, composer, 48, 0, 65532);
                        // Four closings, innermost first: e(2058660585), u(), e(-1323940314) and
                        // e(693286680).
                        composer.M();
                        composer.N();
                        composer.M();
                        composer.M();
                        if (p_2.G()) {
                            p_2.R();
                        }
                    }
                }

                @Override
                public Object h(Object o, Object o1, Object o2) {
                    content((k_2) o, (m_2) o1, ((Number) o2).intValue());
                    return F6.F_2.a;
                }
            }), group, 384, 3);
            if (p_2.G()) {
                p_2.R();
            }
        }

        U0_2 restartScope = group.y();
        if (restartScope != null) {
            // The original changed is passed so message is compared again, and
            // progressContentWithFlags sets bit 0 before K0_2.a.
            restartScope.a((nextComposer, force) -> {
                return progressContentWithFlags(message, changed, (m_2) nextComposer, (Integer) force);
            });
        }
    }

    private static final F6.F_2 progressContentWithFlags(String message, int changed, m_2 composer, int force) {
        progressContent(message, composer, K0_2.a(changed | 1));
        return F6.F_2.a;
    }
}
