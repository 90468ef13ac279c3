package app.dialog2;

import G6.X_2;

import J0.i_2;

import K.B1_2;
import K.K0_2;
import K.U0_2;
import K.W0_2;
import K.m1_2;
import K.m_2;
import K.p_2;
import K.q0_2;

import app.dialog.DialogScrollbarKt;

import S.c_2;

import S6.l_2;

import T6.s_2;

import W.j_2;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import java.util.List;
import java.util.Set;

import p0.w_2;

import v.J_2;
import v.b_2;
import v.k_2;

import app.lazy.A_2;
import app.lazy.B_2;

/**
 * Multi-select dialog. The selection is a set of Integer positions into items, not the items
 * themselves, and onConfirm receives that set.
 */
public abstract class DialogMultiSelect {

   /**
    * Entry used when the function is run again from its restart callback; it forwards every
    * argument unchanged to multiSelectDialogImpl.
    */
   public static F6.F_2 callDialogMultiSelect(String title, List items, Set initiallySelected, String confirmText, l_2 negativeText, l_2 onConfirm, S6.a_2 onDismiss, int changed, m_2 composer, int force) {
      return multiSelectDialogImpl(title, items, initiallySelected, confirmText, negativeText, onConfirm, onDismiss, changed, composer, force);
   }

   /**
    * All seven arguments must be non-null. initiallySelected seeds the selection only on the first
    * pass; later passes keep the remembered set even if a different set is passed in.
    */
   public static final void dialogMultiSelect(final String title, final List items, final Set initiallySelected, final String confirmText, final l_2 negativeText, final l_2 onConfirm, final S6.a_2 onDismiss, m_2 composer, final int changed) {
      s_2.f(title, "title");
      s_2.f(items, "items");
      s_2.f(initiallySelected, "initiallySelected");
      s_2.f(confirmText, "confirmText");
      s_2.f(negativeText, "negativeText");
      s_2.f(onConfirm, "onConfirm");
      s_2.f(onDismiss, "onDismiss");
      m_2 group = composer.r(-586714179);
      // Each argument has its own bit field, shifted by three bits per position: title uses 2 and
      // 4, items 16 and 32, up to onDismiss with 524288 and 1048576. A field the caller left zero
      // is filled here with its high bit on a true result and its low bit otherwise.
      int dirty = changed;

      {
         if ((changed & 6) == 0) {
            dirty |= group.Q(title) ? 4 : 2;
         }

         if ((changed & 48) == 0) {
            dirty |= group.k(items) ? 32 : 16;
         }

         if ((changed & 384) == 0) {
            dirty |= group.k(initiallySelected) ? 256 : 128;
         }

         if ((changed & 3072) == 0) {
            dirty |= group.Q(confirmText) ? 2048 : 1024;
         }

         if ((changed & 24576) == 0) {
            dirty |= group.k(negativeText) ? 16384 : 8192;
         }

         if ((changed & 196608) == 0) {
            dirty |= group.k(onConfirm) ? 131072 : 65536;
         }

         if ((changed & 1572864) == 0) {
            dirty |= group.k(onDismiss) ? 1048576 : 524288;
         }

         // 599186 is the sum of every field's low bit (2+16+128+1024+8192+65536+524288), and
         // 599187 adds bit 0. The body is bypassed through group.A() only when all seven low bits
         // are set, bit 0 is clear and group.v() is true.
         if ((599187 & dirty) == 599186 && group.v()) {
            group.A();
         } else {
            if (p_2.G()) {
               p_2.S(-586714179, dirty, -1, "com.mellelor.core_compose.dialog.dialogs.DialogMultiSelect (DialogMultiSelect.kt:50)");
            }

            group.e(216812766);
            Object remembered = group.f();
            // The holder is built only while the slot still holds the empty marker, so a later
            // change to initiallySelected does not reset the selection.
            if (remembered == m_2.a.a()) {
               remembered = m1_2.j(initiallySelected, null, 2, null);
               group.H(remembered);
            }

            final q0_2 selection = (q0_2)remembered;
            group.M();

            DialogComponents.dialogSurface(null, false, c_2.b(group, 1685800709, true, new S6.q_2() {
               // Negative button: clears a non-empty selection, otherwise dismisses the dialog.
               private static final F6.F_2 onNegativeClick(S6.a_2 onDismiss, q0_2 selection) {
                  if (DialogMultiSelect.selectedItems(selection).isEmpty()) {
                     onDismiss.c();
                  } else {
                     DialogMultiSelect.setSelectedItems(selection, X_2.b());
                  }
                  return F6.F_2.a;
               }

               // onConfirm receives the current set before onDismiss runs; keep that order.
               private static final F6.F_2 onConfirmClick(l_2 onConfirm, S6.a_2 onDismiss, q0_2 selection) {
                  onConfirm.j(DialogMultiSelect.selectedItems(selection));
                  onDismiss.c();
                  return F6.F_2.a;
               }

               // Keys come from ItemKeyProvider and each row is drawn by ListItemRenderer. Both
               // share the same items list and selection holder.
               private static final F6.F_2 lazyColumnContent(List items, q0_2 selection, w.x_2 $this$LazyColumn) {
                  s_2.f($this$LazyColumn, "$this$LazyColumn");
                  $this$LazyColumn.a(items.size(), null, new ItemKeyProvider(items), c_2.c(-1091073711, true, new ListItemRenderer(items, selection)));
                  return F6.F_2.a;
               }

               public final void content(k_2 $this$DialogSurface, m_2 composer, int changed) {
                  s_2.f($this$DialogSurface, "$this$DialogSurface");
                  if ((changed & 6) == 0) {
                     changed |= composer.Q($this$DialogSurface) ? 4 : 2;
                  }
                  // 0x13 is 19 (bits 0, 1 and 4). Equality with 18 needs bits 1 and 4 set and bit
                  // 0 clear.
                  if ((changed & 0x13) == 18 && composer.v()) {
                     composer.A();
                  } else {
                     if (p_2.G()) {
                        p_2.S(1685800709, changed, -1, "com.mellelor.core_compose.dialog.dialogs.DialogMultiSelect.<anonymous> (DialogMultiSelect.kt:54)");
                     }
                     DialogComponents.dialogTitle(title, null, composer, 0, 2);
                     A_2 listState = B_2.c(0, 0, composer, 0, 3);
                     j_2.a_2 companion = j_2.a_5;
                     j_2 listModifier = PaddingKt.l(DialogScrollbarKt.scrollbar(SizeKt.h($this$DialogSurface.a(companion, 1.0F,
                           false), 0.0F, 1, null), listState, composer, 0), 0.0F, 0.0F, DialogScrollbarKt.getScrollbarWidth(), 0.0F, 11, null);
                     composer.e(-249100101);
                     boolean itemsChanged = composer.k(items);
                     Object listContent = composer.f();
                     // The list lambda captures items, so it is rebuilt whenever items compares
                     // different. selection is the same remembered holder on every pass and needs
                     // no check.
                     if (itemsChanged || listContent == m_2.a.a()) {
                        listContent = (l_2) scope -> lazyColumnContent(items, selection, (w.x_2) scope);
                        composer.H(listContent);
                     }
                     l_2 lazyContent = (l_2) listContent;
                     composer.M();
                     w.a_2.a(listModifier, listState, null, false, null, null, null, false, lazyContent, composer, 0, 252);
                     j_2 rowModifier = PaddingKt.l(SizeKt.h(companion, 0.0F, 1, null), 0.0F, i_2.p(8),
                           0.0F, 0.0F, 13, null);
                     W.c_2.c_3 verticalAlignment = W.c_2.a.f();
                     composer.e(693286680);
                     p0.G_2 rowMeasurePolicy = J_2.a(b_2.a.d(), verticalAlignment, composer, 48);
                     composer.e(-1323940314);
                     int compositeKeyHash = K.j_2.a(composer, 0);
                     K.x_2 localMap = composer.E();
                     r0.g_2.a_2 node = r0.g_2.f0;
                     S6.a_2 factory = node.a();
                     S6.q_2 materializer = w_2.a(rowModifier);
                     if (!(composer.w() instanceof K.f_2)) {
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
                     // The negative label is derived from the current selection on every pass, so
                     // it can follow the clear-or-dismiss choice that onNegativeClick makes.
                     String negativeLabel = (String) negativeText.j(DialogMultiSelect.selectedItems(selection));
                     composer.e(1881675092);
                     boolean dismissChanged = composer.Q(onDismiss);
                     Object negative = composer.f();
                     // Only onDismiss is checked, because selection stays the same holder for the
                     // life of this call site.
                     if (dismissChanged || negative == m_2.a.a()) {
                        negative = (S6.a_2) () -> onNegativeClick(onDismiss, selection);
                        composer.H(negative);
                     }
                     S6.a_2 negativeClick = (S6.a_2) negative;
                     composer.M();
                     DialogComponents.dialogButton(negativeLabel, negativeClick, v.K_2.a(rowScope, companion, 1.0F, false, 2, null), false, false, composer, 0, 24);
                     composer.e(1881683209);
                     // The non-short-circuit | makes both comparisons run on every pass, so the
                     // call sequence is the same whichever one is true.
                     boolean confirmChanged = composer.Q(onConfirm) | composer.Q(onDismiss);
                     Object confirm = composer.f();
                     if (confirmChanged || confirm == m_2.a.a()) {
                        confirm = (S6.a_2) () -> onConfirmClick(onConfirm, onDismiss, selection);
                        composer.H(confirm);
                     }
                     S6.a_2 confirmClick = (S6.a_2) confirm;
                     composer.M();
                     DialogComponents.dialogButton(confirmText, confirmClick, null, false, false, composer, 0, 28);
                     // These four calls close, innermost first, the e(2058660585), u(),
                     // e(-1323940314) and e(693286680) opened for the button row. Any new child
                     // must sit inside that nesting.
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
      }

      U0_2 restartScope = group.y();
      if (restartScope != null) {
         // The original changed is passed, not dirty, so fields the caller left zero are compared
         // again on the next pass.
         restartScope.a((nextComposer, force) -> callDialogMultiSelect(title, items, initiallySelected, confirmText, negativeText, onConfirm, onDismiss, changed, (m_2) nextComposer, (Integer) force));
      }

   }

   private static final Set getSelected(q0_2 state) {
      return (Set)state.getValue_2();
   }

   private static final void assignSelected(q0_2 state, Set value) {
      state.setValue(value);
   }

   private static final F6.F_2 multiSelectDialogImpl(String title, List items, Set initiallySelected, String confirmText, l_2 negativeText, l_2 onConfirm, S6.a_2 onDismiss, int changed, m_2 composer, int force) {
      // Bit 0 is set in changed before K0_2.a, and bit 0 lies inside the mask tested at the top of
      // dialogMultiSelect.
      dialogMultiSelect(title, items, initiallySelected, confirmText, negativeText, onConfirm, onDismiss, composer, K0_2.a(changed | 1));
      return F6.F_2.a;
   }

    /**
     * Row handlers in this package read and replace the set through these accessors. The set holds
     * Integer positions.
     */
    public static final Set selectedItems(q0_2 state) {
      return getSelected(state);
   }

    public static final void setSelectedItems(q0_2 state, Set value) {
      assignSelected(state, value);
   }
}
