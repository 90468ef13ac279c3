package app.dialog2;

import H.k_2;

import J0.i_2;

import K.B1_2;
import K.W0_2;
import K.f_2;
import K.m_2;
import K.p_2;
import K.q0_2;

import S6.l_2;
import S6.r_2;

import T6.s_2;
import T6.t_2;

import W.c_2;
import W.j_2;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import app.theme.AppTheme;

import java.util.List;

import p0.w_2;

import v.J_2;

import app.lazy.b_2;

import app.text.style.H_2;

/**
 * Draws one row (checkbox, label and click handler) for the item at position it. items must hold
 * MultiSelectItem instances or the cast fails.
 */
public final class ListItemRenderer extends t_2 implements r_2 {
    final List items;
    final q0_2 selection;

    public ListItemRenderer(List items, q0_2 selection) {
        super(4);
        this.items = items;
        this.selection = selection;
    }

    public final void renderItem(b_2 $this$items, int it, m_2 $composer, int $changed) {
        int $dirty;
        if (($changed & 14) == 0) {
            $dirty = $changed | ($composer.Q($this$items) ? 4 : 2);
        } else {
            $dirty = $changed;
        }

        if (($changed & 112) == 0) {
            $dirty |= $composer.h(it) ? 32 : 16;
        }

        // 731 covers bits 0, 1, 3, 4, 6, 7 and 9. Equality with 146 (2+16+128) needs bits 1, 4 and
        // 7 set and the others clear.
        if (($dirty & 731) == 146 && $composer.v()) {
            $composer.A();
        } else {
            if (p_2.G()) {
                p_2.S(-1091073711, $dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)");
            }

            MultiSelectItem item = (MultiSelectItem) this.items.get(it);
            $composer.e(753795046);
            j_2.a_2 companion = j_2.a_5;
            j_2 fillWidth = SizeKt.h(companion, 0.0F, 1, null);
            boolean enabled = item.isEnabled();
            $composer.e(-114227764);
            // Java evaluates this as ($dirty & 112) ^ 48. A field of 32 gives 16 and a field of 16
            // gives 32, neither above 32, so h(it) is called again only when the field is 0, which
            // gives 48.
            int indexBits = $dirty & 112 ^ 48;
            // A field of 32 rebuilds the handler. A field of 16 keeps the cached one, which
            // already holds the same index.
            boolean indexChanged = indexBits > 32 && $composer.h(it) || ($dirty & 48) == 32;
            Object toggle = $composer.f();
            if (indexChanged || toggle == m_2.a.a()) {
                toggle = new ItemToggleAction(it, this.selection);
                $composer.H(toggle);
            }

            S6.a_2 onClick = (S6.a_2) toggle;
            $composer.M();
            j_2 clickable = ClickableKt.e(fillWidth, enabled, null, null, onClick, 6, null);
            float spacing = 8;
            j_2 rowModifier = PaddingKt.j(clickable, 0.0F, i_2.p(spacing), 1, null);
            c_2.c_3 verticalAlignment = c_2.a.f();
            $composer.e(693286680);
            p0.G_2 rowMeasurePolicy = J_2.a(v.b_2.a.d(), verticalAlignment, $composer, 48);
            $composer.e(-1323940314);
            int compositeKeyHash = K.j_2.a($composer, 0);
            K.x_2 localMap = $composer.E();
            r0.g_2.a_2 node = r0.g_2.f0;
            S6.a_2 factory = node.a();
            S6.q_2 materializer = w_2.a(rowModifier);
            if (!($composer.w() instanceof f_2)) {
                K.j_2.c();
            }

            $composer.u();
            if ($composer.l()) {
                $composer.P(factory);
            } else {
                $composer.G();
            }

            m_2 updater = B1_2.a($composer);
            B1_2.b(updater, rowMeasurePolicy, node.c());
            B1_2.b(updater, localMap, node.e());
            S6.p_2 setCompositeKeyHash = node.b();
            if (updater.l() || !s_2.a(updater.f(), compositeKeyHash)) {
                updater.H(compositeKeyHash);
                updater.o(compositeKeyHash, setCompositeKeyHash);
            }

            materializer.h(W0_2.a(W0_2.b($composer)), $composer, 0);
            $composer.e(2058660585);
            v.M_2 rowScope = v.M_2.a;
            // Checked state looks up position it in the shared set, the same Integer key the two
            // handlers toggle.
            boolean checked = DialogMultiSelect.selectedItems(this.selection).contains(it);
            boolean checkboxEnabled = item.isEnabled();
            $composer.e(570817771);
            boolean listenerStale = indexBits > 32 && $composer.h(it) || ($dirty & 48) == 32;
            Object listener = $composer.f();
            if (listenerStale || listener == m_2.a.a()) {
                listener = new ItemCheckedListener(it, this.selection);
                $composer.H(listener);
            }

            l_2 onCheckedChange = (l_2) listener;
            $composer.M();
            k_2.a(checked, onCheckedChange, null, checkboxEnabled, null, null, $composer, 0, 52);
            String label = item.getLabel();

            AppTheme theme = AppTheme.INSTANCE;
            H_2 textStyle = theme.getTypography().getBody();
            // Disabled rows use the disabled text colour. Clicking and the checkbox are gated on
            // the same isEnabled value.
            long textColor = item.isEnabled() ? theme.getColors().getText() : theme.getColors().getTextDisabled();
            H.o0_2.b(label, PaddingKt.l(companion, i_2.p(spacing), 0.0F, 0.0F, 0.0F, 14, null), textColor, 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, textStyle, $composer, 48, 0, 65528);
            // Five closings, innermost first: e(2058660585), u(), e(-1323940314), e(693286680) and
            // e(753795046). They must stay in that order.
            $composer.M();
            $composer.N();
            $composer.M();
            $composer.M();
            $composer.M();
            if (p_2.G()) {
                p_2.R();
            }
        }

    }

    @Override
    public Object n(Object o, Object o1, Object o2, Object o3) {
        renderItem((b_2) o, ((Number) o1).intValue(), (m_2) o2, ((Number) o3).intValue());
        return F6.F_2.a;
    }
}
