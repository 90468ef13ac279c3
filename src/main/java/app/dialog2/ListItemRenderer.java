/*
 * Draws one row of the multi-select list for a given index: a clickable row holding a checkbox and
 * the item's label. The row and the checkbox each get a remembered handler keyed on the index,
 * ItemToggleAction and ItemCheckedListener, and both write the shared selection state. Whether the
 * box is ticked is read from that state on every run, so a toggle from either handler recomposes
 * the row. The item's enabled flag gates the row click, the checkbox and the label colour
 * together.
 */
package app.dialog2;

import androidx.compose.material3.CheckboxKt;

import J0.Dp;

import K.SkippableUpdater;
import K.Updater;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import s.ClickableKt;
import v.PaddingKt;
import v.SizeKt;

import theme.AppTheme;

import java.util.List;

import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;

import androidx.compose.ui.node.ComposeUiNode;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

import androidx.compose.foundation.lazy.LazyItemScope;

import androidx.compose.ui.text.TextStyle;

/**
 * Holds the list and the selection state captured from DialogMultiSelect, and is invoked once per
 * composed lazy item with that item's index.
 */
public final class ListItemRenderer extends Lambda implements Function4 {
    /**
     * Every element must be a MultiSelectItem, because renderItem casts it without a check.
     */
    final List items;
    /**
     * Holds a Set of Integer indexes. Each row compares its own index against it, so the selection
     * follows positions, not items.
     */
    final MutableState selection;

    public ListItemRenderer(List items, MutableState selection) {
        super(4);
        this.items = items;
        this.selection = selection;
    }

    /**
     * it is both the item index and the selection key, so if items is reordered, the ticks stay on
     * the same positions.
     */
    public final void renderItem(LazyItemScope $this$items, int it, Composer $composer, int $changed) {
        int $dirty;
        // The receiver occupies mask 14 and the index mask 112. A zero slot is filled by comparing
        // the value: 4 or 2 for the receiver, and 32 or 16 for the index.
        if (($changed & 14) == 0) {
            $dirty = $changed | ($composer.changed($this$items) ? 4 : 2);
        } else {
            $dirty = $changed;
        }

        if (($changed & 112) == 0) {
            $dirty |= $composer.changed(it) ? 32 : 16;
        }

        // The body is skipped only when the masked flags equal 146 and the composer is skipping.
        // An index reported as changed leaves bit 4 clear, so the test fails and the body runs.
        if (($dirty & 731) == 146 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1091073711, $dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:183)");
            }

            // Throws if it is outside the list or if the element is not a MultiSelectItem.
            MultiSelectItem item = (MultiSelectItem) this.items.get(it);
            $composer.startReplaceableGroup(753795046);
            Modifier.Companion companion = Modifier.Companion;
            Modifier fillWidth = SizeKt.h(companion, 0.0F, 1, null);
            // The same flag gates the row click, the checkbox and the text colour. A disabled item
            // cannot be toggled from this row, though an index taken from initiallySelected still
            // shows as ticked.
            boolean enabled = item.isEnabled();
            $composer.startReplaceableGroup(-114227764);
            // & binds before ^, so this computes (dirty & 112) ^ 48. An index reported as changed
            // (32) gives 16, and (dirty & 48) == 32 rebuilds the handler. An index reported the
            // same (16) gives 32, which is not above 32, and (dirty & 48) is 16, so the remembered
            // handler is reused. A slot of 64 gives 112, which is above 32, so the composer is
            // asked.
            int indexBits = $dirty & 112 ^ 48;
            boolean indexChanged = indexBits > 32 && $composer.changed(it) || ($dirty & 48) == 32;
            Object toggle = $composer.rememberedValue();
            if (indexChanged || toggle == Composer.Companion.getEmpty()) {
                toggle = new ItemToggleAction(it, this.selection);
                $composer.updateRememberedValue(toggle);
            }

            Function0 onClick = (Function0) toggle;
            $composer.endReplaceableGroup();
            // The toggle action is attached to the row's modifier, so while the item is enabled, a
            // click on the row flips its index.
            Modifier clickable = ClickableKt.e(fillWidth, enabled, null, null, onClick, 6, null);
            float spacing = 8;
            Modifier rowModifier = PaddingKt.j(clickable, 0.0F, Dp.p(spacing), 1, null);
            Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
            $composer.startReplaceableGroup(693286680);
            MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, $composer, 48);
            $composer.startReplaceableGroup(-1323940314);
            int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash($composer, 0);
            CompositionLocalMap localMap = $composer.getCurrentCompositionLocalMap();
            ComposeUiNode.Companion node = ComposeUiNode.Companion;
            Function0 factory = node.getConstructor();
            Function3 materializer = LayoutKt.modifierMaterializerOf(rowModifier);
            if (!($composer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }

            $composer.startReusableNode();
            if ($composer.getInserting()) {
                $composer.createNode(factory);
            } else {
                $composer.useNode();
            }

            Composer updater = Updater.a($composer);
            Updater.b(updater, rowMeasurePolicy, node.getSetMeasurePolicy());
            Updater.b(updater, localMap, node.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash = node.getSetCompositeKeyHash();
            if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
                updater.updateRememberedValue(compositeKeyHash);
                updater.apply(compositeKeyHash, setCompositeKeyHash);
            }

            materializer.invoke(SkippableUpdater.a(SkippableUpdater.b($composer)), $composer, 0);
            $composer.startReplaceableGroup(2058660585);
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            // Read during composition, so this row becomes a reader of the selection and reruns
            // whenever any toggle replaces the set.
            boolean checked = DialogMultiSelect.selectedItems(this.selection).contains(it);
            boolean checkboxEnabled = item.isEnabled();
            $composer.startReplaceableGroup(570817771);
            // Same test as for the toggle action. When indexBits is above 32 it calls
            // composer.changed again, so each remembered handler has its own comparison slot.
            boolean listenerStale = indexBits > 32 && $composer.changed(it) || ($dirty & 48) == 32;
            Object listener = $composer.rememberedValue();
            if (listenerStale || listener == Composer.Companion.getEmpty()) {
                listener = new ItemCheckedListener(it, this.selection);
                $composer.updateRememberedValue(listener);
            }

            Function1 onCheckedChange = (Function1) listener;
            $composer.endReplaceableGroup();
            // The checkbox shows the checked state read from the selection. Its change callback
            // ignores the requested value and toggles instead.
            CheckboxKt.Checkbox(checked, onCheckedChange, null, checkboxEnabled, null, null, $composer, 0, 52);
            String label = item.getLabel();

            AppTheme theme = AppTheme.INSTANCE;
            TextStyle textStyle = theme.getTypography().getBody();
            // Disabled items take the theme's disabled text colour. Both the colour and the
            // typography come from AppTheme, not from MaterialTheme.
            long textColor = item.isEnabled() ? theme.getColors().getText() : theme.getColors().getTextDisabled();
            H.TextKt.b(label, PaddingKt.l(companion, Dp.p(spacing), 0.0F, 0.0F, 0.0F, 14, null), textColor, 0L, null, null, null, 0L, null, null, 0L,
                    0, false, 0, 0, null, textStyle, $composer, 48, 0, 65528);
            // Five closings, innermost first: the groups 2058660585, the reusable node,
            // -1323940314, 693286680 and 753795046. They must stay in that order.
            $composer.endReplaceableGroup();
            $composer.endNode();
            $composer.endReplaceableGroup();
            $composer.endReplaceableGroup();
            $composer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

    }

    /**
     * Function4 entry called by the lazy list. It unboxes the index and the flags, renders the row
     * and returns Unit.
     */
    @Override
    public Object invoke(Object o, Object o1, Object o2, Object o3) {
        renderItem((LazyItemScope) o, ((Number) o1).intValue(), (Composer) o2, ((Number) o3).intValue());
        return Unit.INSTANCE;
    }
}
