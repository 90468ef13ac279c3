/*
 * Shows a dialog in which the user ticks any number of entries from items and then confirms the
 * ticked positions. The selection is a Set of Integer indexes held in one remembered MutableState,
 * seeded from initiallySelected. ListItemRenderer draws each row from that state and writes to it
 * through ItemToggleAction and ItemCheckedListener. dialogMultiSelect uses its change flags to
 * decide whether to skip, then fills a DialogSurface with a title, a scrolling LazyColumn and a
 * row of two buttons. A restart goes through callDialogMultiSelect and multiSelectDialogImpl,
 * which re-enter dialogMultiSelect with bit 0 set.
 */
package app.dialog2;

import kotlin.collections.SetsKt;

import J0.Dp;

import K.SkippableUpdater;
import K.SnapshotStateKt;
import K.Updater;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import app.dialog.DialogScrollbarKt;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import v.PaddingKt;
import v.SizeKt;

import java.util.List;
import java.util.Set;

import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;

import androidx.compose.ui.node.ComposeUiNode;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyListScope;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.LazyListStateKt;

/**
 * Abstract and made only of static members, so it is never instantiated. All dialog state lives in
 * the composer, not in fields.
 */
public abstract class DialogMultiSelect {

   /**
    * Public bridge used by the restart lambda in dialogMultiSelect. It passes every argument
    * unchanged to multiSelectDialogImpl and returns Unit, which is what the lambda must produce.
    */
   public static Unit callDialogMultiSelect(String title, List items, Set initiallySelected, String confirmText, Function1 negativeText, Function1 onConfirm, Function0 onDismiss, int changed, Composer composer, int force) {
      return multiSelectDialogImpl(title, items, initiallySelected, confirmText, negativeText, onConfirm, onDismiss, changed, composer, force);
   }

   /**
    * All seven arguments must be non-null. negativeText maps the current selection to the negative
    * button's label and is called on every run of the content. On confirm, onConfirm receives the
    * selection set and onDismiss runs after it. onDismiss runs alone when the negative button is
    * pressed with nothing ticked.
    */
   public static final void dialogMultiSelect(final String title, final List items, final Set initiallySelected, final String confirmText, final Function1 negativeText, final Function1 onConfirm, final Function0 onDismiss, Composer composer, final int changed) {
      Intrinsics.checkNotNullParameter(title, "title");
      Intrinsics.checkNotNullParameter(items, "items");
      Intrinsics.checkNotNullParameter(initiallySelected, "initiallySelected");
      Intrinsics.checkNotNullParameter(confirmText, "confirmText");
      Intrinsics.checkNotNullParameter(negativeText, "negativeText");
      Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");
      Intrinsics.checkNotNullParameter(onDismiss, "onDismiss");
      // Paired with endRestartGroup below. Every path between the two must either emit the whole
      // body or call skipToGroupEnd, so that the group stays balanced.
      Composer group = composer.startRestartGroup(-586714179);
      int dirty = changed;

      {
         // Each parameter owns a three-bit slot of changed, shifted by three per parameter: title
         // uses 6, items uses 48, and so on. A zero slot means the caller gave no verdict, so the
         // value is compared here; for title, a different string adds 4 and an equal one adds 2.
         // Strings go through changed, which compares by equals. The list, the set and the lambdas
         // go through changedInstance, which compares by reference, so a new list with equal
         // contents still counts as changed.
         if ((changed & 6) == 0) {
            dirty |= group.changed(title) ? 4 : 2;
         }

         if ((changed & 48) == 0) {
            dirty |= group.changedInstance(items) ? 32 : 16;
         }

         if ((changed & 384) == 0) {
            dirty |= group.changedInstance(initiallySelected) ? 256 : 128;
         }

         if ((changed & 3072) == 0) {
            dirty |= group.changed(confirmText) ? 2048 : 1024;
         }

         if ((changed & 24576) == 0) {
            dirty |= group.changedInstance(negativeText) ? 16384 : 8192;
         }

         if ((changed & 196608) == 0) {
            dirty |= group.changedInstance(onConfirm) ? 131072 : 65536;
         }

         if ((changed & 1572864) == 0) {
            dirty |= group.changedInstance(onDismiss) ? 1048576 : 524288;
         }

         // 599186 is the sum of every field's low bit (2+16+128+1024+8192+65536+524288), and
         // 599187 adds bit 0. The body is bypassed through group.skipToGroupEnd() only when all
         // seven low bits are set, bit 0 is clear and group.getSkipping() is true.
         if ((599187 & dirty) == 599186 && group.getSkipping()) {
            group.skipToGroupEnd();
         } else {
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventStart(-586714179, dirty, -1, "com.mellelor.core_compose.dialog.dialogs.DialogMultiSelect (DialogMultiSelect.kt:50)");
            }

            // Remembered with no key, so initiallySelected only seeds the state on first
            // composition. Passing a different set later does not reset what the user has ticked
            // while this call stays in the composition.
            group.startReplaceableGroup(216812766);
            Object remembered = group.rememberedValue();
            if (remembered == Composer.Companion.getEmpty()) {
               // mutableStateOf uses its default structural-equality policy here, so writing a set
               // equal to the current one does not notify readers.
               remembered = SnapshotStateKt.mutableStateOf$default(initiallySelected, null, 2, null);
               group.updateRememberedValue(remembered);
            }

            // This single MutableState object is captured by the click handlers, the list content
            // and every row. Because the object itself never changes, none of the remembered
            // lambdas below need it as a key.
            final MutableState selection = (MutableState)remembered;
            group.endReplaceableGroup();

            PappDialogKt.DialogSurface(null, false, (Function3) ComposableLambdaKt.composableLambda(group, 1685800709, true, new Function3() {
               // Negative button: clears a non-empty selection, otherwise dismisses the dialog.
               private static final Unit onNegativeClick(Function0 onDismiss, MutableState selection) {
                  // Clearing does not call onDismiss, so the dialog stays open with no ticks, and
                  // a second press then finds the set empty and dismisses. For example, a
                  // selection of {0, 2} becomes empty on the first press, and the dialog closes on
                  // the second.
                  if (DialogMultiSelect.selectedItems(selection).isEmpty()) {
                     onDismiss.invoke();
                  } else {
                     DialogMultiSelect.setSelectedItems(selection, SetsKt.emptySet());
                  }
                  return Unit.INSTANCE;
               }

               // onConfirm receives the selection as read at click time, not at composition time.
               // It is called before onDismiss, so if onConfirm throws, onDismiss is not reached.
               private static final Unit onConfirmClick(Function1 onConfirm, Function0 onDismiss, MutableState selection) {
                  onConfirm.invoke(DialogMultiSelect.selectedItems(selection));
                  onDismiss.invoke();
                  return Unit.INSTANCE;
               }

               // Adds one lazy item per index from 0 to items.size() - 1, and none for an empty
               // list. The key argument is null, so items are keyed by position, and
               // ItemKeyProvider fills the content-type position. The renderer is created under
               // the same key, -1091073711, that ListItemRenderer reports when tracing.
               private static final Unit lazyColumnContent(List items, MutableState selection, LazyListScope $this$LazyColumn) {
                  Intrinsics.checkNotNullParameter($this$LazyColumn, "$this$LazyColumn");
                  $this$LazyColumn.items(items.size(), null, new ItemKeyProvider(items), (Function4) ComposableLambdaKt.composableLambdaInstance(-1091073711, true, new ListItemRenderer(items, selection)));
                  return Unit.INSTANCE;
               }

               // Only the ColumnScope receiver is compared; the captured dialog arguments are not.
               // The body is therefore skipped only when the masked flags equal 18 (receiver
               // unchanged, bit 4 set, bit 0 clear) and the composer is skipping.
               public final void content(ColumnScope $this$DialogSurface, Composer composer, int changed) {
                  Intrinsics.checkNotNullParameter($this$DialogSurface, "$this$DialogSurface");
                  if ((changed & 6) == 0) {
                     changed |= composer.changed($this$DialogSurface) ? 4 : 2;
                  }
                  if ((changed & 0x13) == 18 && composer.getSkipping()) {
                     composer.skipToGroupEnd();
                  } else {
                     if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1685800709, changed, -1, "com.mellelor.core_compose.dialog.dialogs.DialogMultiSelect.<anonymous> (DialogMultiSelect.kt:54)");
                     }
                     // Children are emitted into the ColumnScope in order: the title, then the
                     // list, then the button row. This is also their top-to-bottom order on
                     // screen.
                     PappDialogKt.DialogTitle(title, null, composer, 0, 2);
                     // The same listState drives both the LazyColumn and the scrollbar modifier,
                     // so the scrollbar follows the list's scroll position.
                     LazyListState listState = LazyListStateKt.rememberLazyListState(0, 0, composer, 0, 3);
                     Modifier.Companion companion = Modifier.Companion;
                     // weight(1, fill = false) lets the list take at most the column's leftover
                     // height while still shrinking to its content. Since weighted children are
                     // measured after the others, the button row keeps its space under a long
                     // list. The scrollbar's thumb width is passed to the outermost call of this
                     // chain.
                     Modifier listModifier = PaddingKt.l(DialogScrollbarKt.lazyListDialogScrollbar(SizeKt.h($this$DialogSurface.weight(companion, 1.0F,
                           false), 0.0F, 1, null), listState, composer, 0), 0.0F, 0.0F, DialogScrollbarKt.getThumbWidth(), 0.0F, 11, null);
                     composer.startReplaceableGroup(-249100101);
                     // Keyed only on the identity of items: a new list instance rebuilds the
                     // content lambda. Selection changes do not rebuild it, because the rows read
                     // the state themselves.
                     boolean itemsChanged = composer.changedInstance(items);
                     Object listContent = composer.rememberedValue();
                     if (itemsChanged || listContent == Composer.Companion.getEmpty()) {
                        listContent = (Function1) scope -> lazyColumnContent(items, selection, (LazyListScope) scope);
                        composer.updateRememberedValue(listContent);
                     }
                     Function1 lazyContent = (Function1) listContent;
                     composer.endReplaceableGroup();
                     LazyDslKt.LazyColumn(listModifier, listState, null, false, null, null, null, false, lazyContent, composer, 0, 252);
                     Modifier rowModifier = PaddingKt.l(SizeKt.h(companion, 0.0F, 1, null), 0.0F, Dp.p(8),
                           0.0F, 0.0F, 13, null);
                     Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
                     composer.startReplaceableGroup(693286680);
                     // Row children are packed from the start edge and centred vertically.
                     MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composer, 48);
                     composer.startReplaceableGroup(-1323940314);
                     int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
                     CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
                     ComposeUiNode.Companion node = ComposeUiNode.Companion;
                     Function0 factory = node.getConstructor();
                     Function3 materializer = LayoutKt.modifierMaterializerOf(rowModifier);
                     if (!(composer.getApplier() instanceof Applier)) {
                        ComposablesKt.invalidApplier();
                     }
                     composer.startReusableNode();
                     // getInserting is true on first composition, when a fresh layout node is
                     // built from the factory. On later runs the existing node is reused and only
                     // updated below.
                     if (composer.getInserting()) {
                        composer.createNode(factory);
                     } else {
                        composer.useNode();
                     }
                     Composer updater = Updater.a(composer);
                     Updater.b(updater, rowMeasurePolicy, node.getSetMeasurePolicy());
                     Updater.b(updater, localMap, node.getSetResolvedCompositionLocals());
                     Function2 setCompositeKeyHash = node.getSetCompositeKeyHash();
                     // The key hash is written only for a new node or when it differs from the
                     // remembered one, so unchanged recompositions do no node update.
                     if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
                        updater.updateRememberedValue(compositeKeyHash);
                        updater.apply(compositeKeyHash, setCompositeKeyHash);
                     }
                     materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0);
                     composer.startReplaceableGroup(2058660585);
                     RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
                     // Reading the selection here makes this content a reader of the state. Each
                     // toggle therefore reruns it, and the label is recomputed from the new set.
                     String negativeLabel = (String) negativeText.invoke(DialogMultiSelect.selectedItems(selection));
                     composer.startReplaceableGroup(1881675092);
                     // Keyed on onDismiss with changed, which compares by equals. A new onDismiss
                     // rebuilds the handler, so a click never reaches a replaced callback.
                     boolean dismissChanged = composer.changed(onDismiss);
                     Object negative = composer.rememberedValue();
                     if (dismissChanged || negative == Composer.Companion.getEmpty()) {
                        negative = (Function0) () -> onNegativeClick(onDismiss, selection);
                        composer.updateRememberedValue(negative);
                     }
                     Function0 negativeClick = (Function0) negative;
                     composer.endReplaceableGroup();
                     // The negative button gets the row-scope modifier built by v.K_2.a with 1.0F.
                     // The confirm button below gets no modifier.
                     PappDialogKt.DialogButton(negativeLabel, negativeClick, v.K_2.a(rowScope, companion, 1.0F, false, 2, null), false, false, composer, 0, 24);
                     composer.startReplaceableGroup(1881683209);
                     // The bitwise | makes both changed calls run every time. Each call reads and
                     // advances a slot in the composer, and a short-circuit || would skip the
                     // second call whenever the first returns true, shifting the slots read
                     // afterwards.
                     boolean confirmChanged = composer.changed(onConfirm) | composer.changed(onDismiss);
                     Object confirm = composer.rememberedValue();
                     if (confirmChanged || confirm == Composer.Companion.getEmpty()) {
                        confirm = (Function0) () -> onConfirmClick(onConfirm, onDismiss, selection);
                        composer.updateRememberedValue(confirm);
                     }
                     Function0 confirmClick = (Function0) confirm;
                     composer.endReplaceableGroup();
                     // confirmText is shown as given; unlike the negative label, it does not
                     // depend on the selection.
                     PappDialogKt.DialogButton(confirmText, confirmClick, null, false, false, composer, 0, 28);
                     // These four calls close, innermost first, the groups 2058660585, the reusable
                     // node, -1323940314 and 693286680 opened for the button row. Any new child
                     // must sit inside that nesting.
                     composer.endReplaceableGroup();
                     composer.endNode();
                     composer.endReplaceableGroup();
                     composer.endReplaceableGroup();
                     if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                     }
                  }
               }

               @Override
               public Object invoke(Object o, Object o1, Object o2) {
                  content((ColumnScope) o, (Composer) o1, ((Number) o2).intValue());
                  return Unit.INSTANCE;
               }
            }), group, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventEnd();
            }
         }
      }

      // endRestartGroup returns null when the composer has no need to rerun this function on its
      // own. Otherwise the lambda reruns it with the same captured arguments and with the caller's
      // original changed rather than dirty.
      ScopeUpdateScope restartScope = group.endRestartGroup();
      if (restartScope != null) {
         restartScope.updateScope((nextComposer, force) -> callDialogMultiSelect(title, items, initiallySelected, confirmText, negativeText, onConfirm, onDismiss, changed, (Composer) nextComposer, (Integer) force));
      }

   }

   /**
    * The cast holds because the state only ever holds a Set. It is seeded from initiallySelected
    * and replaced only with results of SetsKt.plus, SetsKt.minus and emptySet.
    */
   private static final Set getSelected(MutableState state) {
      return (Set)state.getValue();
   }

   /**
    * Replaces the whole set rather than mutating it. A new, unequal set notifies every reader,
    * including each row and the button row.
    */
   private static final void assignSelected(MutableState state, Set value) {
      state.setValue(value);
   }

   /**
    * Returns Unit so it can serve as the body of the restart lambda reached through
    * callDialogMultiSelect.
    */
   private static final Unit multiSelectDialogImpl(String title, List items, Set initiallySelected, String confirmText, Function1 negativeText, Function1 onConfirm, Function0 onDismiss, int changed, Composer composer, int force) {
      // Bit 0 is set in changed before updateChangedFlags, and bit 0 lies inside the mask tested at
      // the top of dialogMultiSelect.
      dialogMultiSelect(title, items, initiallySelected, confirmText, negativeText, onConfirm, onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
      return Unit.INSTANCE;
   }

    /**
     * Read used by the row renderer, the button row and the click handlers. When called during
     * composition, it registers the caller as a reader of the selection.
     */
    public static final Set selectedItems(MutableState state) {
      return getSelected(state);
   }

    /**
     * Used by the negative button to clear the set. The row and checkbox handlers call setValue on
     * the state directly instead.
     */
    public static final void setSelectedItems(MutableState state, Set value) {
      assignSelected(state, value);
   }
}
