/*
 * Builds a single-choice list dialog in Compose: a title, an optional hint line, a scrollable list
 * of radio rows, an optional action button and a footer of up to three buttons. dialogListSelect
 * and dialogListSelectWithAction resolve their omitted arguments from the defaults bit mask, then
 * both hand the result to dialogListSelectContent, which fills PappDialogKt.DialogSurface and lets
 * ItemContent call listSelectRow for each item the LazyColumn composes. Each composable folds
 * per-argument change state into int words, skips its body when every tracked argument reads
 * unchanged, and registers a restart lambda that re-enters it with the same arguments through a
 * recompose helper. The list shows selectedIndex as given; picking a row only reports its index
 * through onItemSelected.
 */
package app.dialog2;

import kotlin.Unit;

import H.TextKt;

import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.RadioButtonKt;

import J0.Dp;

import K.SkippableUpdater;
import K.Updater;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import s.ClickableKt;
import v.PaddingKt;
import v.SizeKt;

import java.util.List;

import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;

import androidx.compose.ui.node.ComposeUiNode;

import app.dialog.DialogScrollbarKt;

import theme.AppTheme;

import v.K_2;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

import androidx.compose.foundation.lazy.LazyDslKt;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.LazyListStateKt;
import app.lazy.w_2;

import androidx.compose.ui.text.TextStyle;

/**
 * Abstract with only static members, so it is used through its static composables and never as an
 * instance. Every composable here follows one sequence: open a restart group, fold each argument's
 * change state into dirty, skip or run the body, then end the group and register a restart lambda.
 */
public abstract class DialogListSelectKt {
    /**
     * Body of the default onNegativeClick that dialogListSelectWithAction remembers when bit 64 of
     * defaults marks that argument as omitted; it does nothing and returns Unit.
     */
    private static final Unit noOpAction() {
        return Unit.INSTANCE;
    }

    /**
     * Emits one list row: a Row node holding a RadioButton and a Column of texts taken from item.
     * onClick reaches the RadioButton directly and the row's own modifier chain through a
     * remembered wrapper. changed carries the caller's known state of item, selected and onClick
     * in three slots, 2 or 4, 16 or 32 and 128 or 256 for unchanged or changed; a zero slot leaves
     * the comparison to this method.
     */
    private static final void drawListSelectRow(ListSelectItem item, boolean selected, Function0 onClick, Composer composer, int changed) {
        int dirty = changed;
        Composer restartComposer = composer.startRestartGroup(-1522952080);
        // A zero slot means unknown, so the composer compares item with the value it stored on the
        // last pass, giving 4 when different and 2 when equal. A slot the caller already filled is
        // kept as it is.
        if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(item) ? 4 : 2) | changed;
        }
        if ((changed & 48) == 0) {
            dirty |= restartComposer.changed(selected) ? 32 : 16;
        }
        // onClick goes through changedInstance, which compares by reference, so a new lambda
        // object marks the slot changed (256) even if it behaves the same.
        if ((changed & 384) == 0) {
            dirty |= restartComposer.changedInstance(onClick) ? 256 : 128;
        }
        // 147 is 1 + 2 + 16 + 128: the lowest bit must be clear and each slot's unchanged bit set.
        // With all three unchanged, dirty is 146 and the row is skipped. If item changed, its slot
        // holds 4, dirty becomes 148, 148 & 147 is 144, and the body runs.
        if ((dirty & 147) == 146 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1522952080, dirty, -1, "com.example.core_compose.dialog.dialogs.ListSelectRow (DialogListSelect.kt:215)");
            }
            Modifier.Companion modifierCompanion = Modifier.Companion;
            Modifier fillWidth = SizeKt.h(modifierCompanion, 0.0f, 1, null);
            // The click wrapper is remembered inside its own replaceable group, so its slot keeps
            // its place whatever else changes in the row.
            restartComposer.startReplaceableGroup(963728464);
            // 896 masks onClick's slot, and only the value 256 (changed) invalidates the wrapper.
            // An empty slot on first composition also builds it; after that the same wrapper
            // object goes to the modifier on every pass until onClick changes.
            boolean invalid = (dirty & 896) == 256;
            Object cached = restartComposer.rememberedValue();
            if (invalid || cached == Composer.Companion.getEmpty()) {
                // Forwards each click to the onClick captured when this wrapper was built, which
                // is why the wrapper is rebuilt whenever onClick's slot reads changed.
                cached = new Function0() {
                    public final void forward() {
                        onClick.invoke();
                    }

                    @Override
                    public Object invoke() {
                        forward();
                        return Unit.INSTANCE;
                    }
                };
                restartComposer.updateRememberedValue(cached);
            }
            Function0 clickAction = (Function0) cached;
            restartComposer.endReplaceableGroup();
            Modifier clickable = ClickableKt.e(fillWidth, false, null, null, clickAction, 7, null);
            // spacing feeds both the padding call that produces paddedRow and the text column's
            // padding call, so editing it changes both together.
            float spacing = 8;
            Modifier paddedRow = PaddingKt.j(clickable, 0.0f, Dp.p(spacing), 1, null);
            Alignment.Companion alignment = Alignment.Companion;
            Alignment.Vertical vertical = alignment.getCenterVertically();
            // Row node emission starts here. Each startReplaceableGroup, startReusableNode and
            // node opened from this point is closed in reverse order by the end calls after the
            // text column; adding or dropping one without its partner misaligns the composer's
            // group stack.
            restartComposer.startReplaceableGroup(693286680);
            Arrangement arrangement = Arrangement.INSTANCE;
            MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(arrangement.getStart(), vertical, restartComposer, 48);
            restartComposer.startReplaceableGroup(-1323940314);
            // The composite key hash and the current composition locals are read before the node
            // is opened, so they can be pushed into it below.
            int compoundKeyHash = ComposablesKt.getCurrentCompositeKeyHash(restartComposer, 0);
            CompositionLocalMap localMap = restartComposer.getCurrentCompositionLocalMap();
            ComposeUiNode.Companion uiNode = ComposeUiNode.Companion;
            Function0 factory = uiNode.getConstructor();
            Function3 modifierMaterializerOf = LayoutKt.modifierMaterializerOf(paddedRow);
            if (!(restartComposer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            restartComposer.startReusableNode();
            // On first composition the layout node is created from ComposeUiNode's constructor; on
            // later passes the existing node at this position is reused instead.
            if (restartComposer.getInserting()) {
                restartComposer.createNode(factory);
            } else {
                restartComposer.useNode();
            }
            Composer rowUpdater = Updater.a(restartComposer);
            // The measure policy and the resolved composition locals are pushed to the node
            // through the updater on every pass.
            Updater.b(rowUpdater, measurePolicy, uiNode.getSetMeasurePolicy());
            Updater.b(rowUpdater, localMap, uiNode.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash = uiNode.getSetCompositeKeyHash();
            // The key hash is pushed only when the node is new or the remembered hash differs, so
            // an unchanged hash costs no node update.
            if (rowUpdater.getInserting() || !Intrinsics.areEqual(rowUpdater.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                rowUpdater.updateRememberedValue(Integer.valueOf(compoundKeyHash));
                rowUpdater.apply(Integer.valueOf(compoundKeyHash), setCompositeKeyHash);
            }
            // Applies paddedRow's modifier chain to the row node before any child is emitted.
            modifierMaterializerOf.invoke(SkippableUpdater.a(SkippableUpdater.b(restartComposer)), restartComposer, 0);
            restartComposer.startReplaceableGroup(2058660585);
            RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
            // RadioButton takes selected and onClick straight from this row's arguments. (dirty >>
            // 3) & 126 moves their slots down one parameter position so RadioButton can reuse this
            // row's checks: selected's 32 becomes 4 and onClick's 256 becomes 32, while item's
            // slot and the lowest bit fall away.
            RadioButtonKt.RadioButton(selected, onClick, null, false, null, null, restartComposer, (dirty >> 3) & 126, 60);
            Modifier columnModifier = PaddingKt.l(modifierCompanion, Dp.p(spacing), 0.0f, 0.0f, 0.0f, 14, null);
            // Nested Column node, emitted with the same sequence as the Row: top arrangement,
            // start alignment, and columnModifier applied when its materializer runs.
            restartComposer.startReplaceableGroup(-483455358);
            MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement.getTop(), alignment.getStart(), restartComposer, 0);
            restartComposer.startReplaceableGroup(-1323940314);
            int columnCompoundKeyHash = ComposablesKt.getCurrentCompositeKeyHash(restartComposer, 0);
            CompositionLocalMap columnLocalMap = restartComposer.getCurrentCompositionLocalMap();
            Function0 columnFactory = uiNode.getConstructor();
            Function3 columnModifierMaterializerOf = LayoutKt.modifierMaterializerOf(columnModifier);
            if (!(restartComposer.getApplier() instanceof Applier)) {
                ComposablesKt.invalidApplier();
            }
            restartComposer.startReusableNode();
            if (restartComposer.getInserting()) {
                restartComposer.createNode(columnFactory);
            } else {
                restartComposer.useNode();
            }
            Composer columnUpdater = Updater.a(restartComposer);
            Updater.b(columnUpdater, columnMeasurePolicy, uiNode.getSetMeasurePolicy());
            Updater.b(columnUpdater, columnLocalMap, uiNode.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash2 = uiNode.getSetCompositeKeyHash();
            if (columnUpdater.getInserting() || !Intrinsics.areEqual(columnUpdater.rememberedValue(), Integer.valueOf(columnCompoundKeyHash))) {
                columnUpdater.updateRememberedValue(Integer.valueOf(columnCompoundKeyHash));
                columnUpdater.apply(Integer.valueOf(columnCompoundKeyHash), setCompositeKeyHash2);
            }
            columnModifierMaterializerOf.invoke(SkippableUpdater.a(SkippableUpdater.b(restartComposer)), restartComposer, 0);
            restartComposer.startReplaceableGroup(2058660585);
            ColumnScopeInstance columnScope = ColumnScopeInstance.INSTANCE;
            // The label is passed unconditionally with the theme's body typography; the subtitle
            // and secondary text follow only when they are non-empty.
            String itemTitle = item.getLabel();
            AppTheme theme = AppTheme.INSTANCE;
            TextKt.b(itemTitle, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, theme.getTypography().getBody(), restartComposer, 0, 0, 65534);
            // Each optional line sits in its own replaceable group, so adding or removing one
            // between passes does not shift the slots of the other.
            restartComposer.startReplaceableGroup(427207838);
            // An empty subtitle emits nothing. getSubtitle() must not return null, since length()
            // is called on it directly.
            if (item.getSubtitle().length() > 0) {
                String subtitle = item.getSubtitle();
                TextStyle style = theme.getTypography().getCaption();
                TextKt.b(subtitle, null, theme.getColors().getTextSecondary(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, restartComposer, 384, 0, 65530);
            }
            restartComposer.endReplaceableGroup();
            restartComposer.startReplaceableGroup(427216360);
            // Secondary text follows the same rule as the subtitle and comes after it: skipped
            // when empty, otherwise passed with the caption style and the theme's secondary text
            // colour.
            if (item.getSecondaryText().length() > 0) {
                String description = item.getSecondaryText();
                TextStyle style = theme.getTypography().getCaption();
                TextKt.b(description, null, theme.getColors().getTextSecondary(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, restartComposer, 384, 0, 65530);
            }
            restartComposer.endReplaceableGroup();
            // Closes, in reverse order of opening, the column's content group, its node and its
            // outer groups, then the same for the row.
            restartComposer.endReplaceableGroup();
            restartComposer.endNode();
            restartComposer.endReplaceableGroup();
            restartComposer.endReplaceableGroup();
            restartComposer.endReplaceableGroup();
            restartComposer.endNode();
            restartComposer.endReplaceableGroup();
            restartComposer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // When endRestartGroup returns a scope, it is given a lambda that re-enters this row with
        // the same item, selected and onClick, so only this row is recomposed when something it
        // read changes.
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((nextComposer, nextChanged) -> recomposeListSelectRow(item, selected, onClick, changed, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * Restart entry for a row. It reruns drawListSelectRow with the original changed, with its
     * lowest bit set through changed | 1; the recomposeChanged value from the composer is not
     * used.
     */
    private static final Unit recomposeListSelectRow(ListSelectItem item, boolean selected, Function0 onClick, int changed, Composer composer, int recomposeChanged) {
        drawListSelectRow(item, selected, onClick, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    /**
     * Public entry to a row; ItemContent calls it with changed 0, so every argument is compared
     * inside drawListSelectRow.
     */
    public static final void listSelectRow(ListSelectItem item, boolean isSelected, Function0 onClick, Composer composer, int changed) {
        drawListSelectRow(item, isSelected, onClick, composer, changed);
    }

    /**
     * Public pass-through to recomposeDialogListSelectWithAction, reached from the restart lambda
     * of dialogListSelectWithAction with that call's original arguments and flag words.
     */
    public static Unit updateDialogListSelectWithAction(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        return recomposeDialogListSelectWithAction(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, changed, changed1, defaults, composer, recomposeChanged);
    }

    /**
     * Public pass-through to recomposeDialogListSelectContent, reached from the restart lambda of
     * dialogListSelectContent.
     */
    public static Unit updateDialogListSelectContent(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        return recomposeDialogListSelectContent(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, changed, changed1, defaults, composer, recomposeChanged);
    }

    /**
     * List dialog without an action button. Bits of defaults mark omitted arguments in order: 1
     * title, 2 items, 4 selectedIndex, 8 showSearch, 16 searchHint, 32 onItemSelected, 64
     * onNegativeClick, 128 positive, 256 negative, 512 neutral. Each omitted argument gets a
     * static slot value (6, 48, 384 and so on), which passes the skip test like an unchanged one,
     * and its default is applied in the run branch.
     */
    public static final void dialogListSelect(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, Composer composer, int changed, int defaults) {
        int dirty = changed;
        // title and items must be non-null; Intrinsics throws before any group is opened, so a
        // failure leaves the composer untouched.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(items, "items");
        Composer restartComposer = composer.startRestartGroup(-1372195593);
        // With bit 1 of defaults set, the title slot becomes 6 (2 | 4). Only when that bit is
        // clear and the caller left the slot at 0 is title actually compared.
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(title) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= restartComposer.changedInstance(items) ? 32 : 16;
        }
        int selectedIndexDefault = defaults & 4;
        if (selectedIndexDefault != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= restartComposer.changed(selectedIndex) ? 256 : 128;
        }
        int showSearchDefault = defaults & 8;
        if (showSearchDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= restartComposer.changed(showSearch) ? 2048 : 1024;
        }
        int searchHintDefault = defaults & 16;
        if (searchHintDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= restartComposer.changed(searchHint) ? 16384 : 8192;
        }
        // Callbacks use changedInstance, so passing a freshly created lambda on each call marks
        // its slot changed even when it does the same thing.
        int onItemSelectedDefault = defaults & 32;
        if (onItemSelectedDefault != 0) {
            dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            dirty |= restartComposer.changedInstance(onItemSelected) ? 131072 : 65536;
        }
        int onNegativeClickDefault = defaults & 64;
        if (onNegativeClickDefault != 0) {
            dirty |= 1572864;
        } else if ((changed & 1572864) == 0) {
            dirty |= restartComposer.changedInstance(onNegativeClick) ? 1048576 : 524288;
        }
        // Button configs use changed, which compares with equals, so an equal but distinct
        // DialogButtonConfig counts as unchanged.
        int positiveButtonDefault = defaults & 128;
        if (positiveButtonDefault != 0) {
            dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            dirty |= restartComposer.changed(positiveButton) ? 8388608 : 4194304;
        }
        int negativeButtonDefault = defaults & 256;
        if (negativeButtonDefault != 0) {
            dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            dirty |= restartComposer.changed(negativeButton) ? 67108864 : 33554432;
        }
        int neutralButtonDefault = defaults & 512;
        if (neutralButtonDefault != 0) {
            dirty |= 805306368;
        } else if ((changed & 805306368) == 0) {
            dirty |= restartComposer.changed(neutralButton) ? 536870912 : 268435456;
        }
        // These locals hold the values after defaults. Both the skip and the run branch assign
        // them, so the restart lambda always captures one consistent set.
        String searchHint2;
        Function1 onItemSelected2;
        Function0 onNegativeClick2;
        DialogButtonConfig positiveButton2;
        DialogButtonConfig negativeButton2;
        DialogButtonConfig neutralButton2;
        // 306783379 is the lowest bit plus the unchanged bit of all ten slots (2, 16, 128, 1024,
        // 8192, 65536, 524288, 4194304, 33554432, 268435456). The body is skipped only when that
        // lowest bit is clear, every slot reads unchanged or static, and the composer allows
        // skipping.
        if ((dirty & 306783379) == 306783378 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
            // On skip the incoming arguments pass through as they are, for the restart lambda to
            // capture.
            searchHint2 = searchHint;
            onItemSelected2 = onItemSelected;
            onNegativeClick2 = onNegativeClick;
            positiveButton2 = positiveButton;
            negativeButton2 = negativeButton;
            neutralButton2 = neutralButton;
        } else {
            // Defaults: selectedIndex -1 matches no row, because ItemContent compares it with
            // 0-based list indexes, so nothing is marked selected; showSearch becomes false and
            // searchHint empty.
            if (selectedIndexDefault != 0) {
                selectedIndex = -1;
            }
            if (showSearchDefault != 0) {
                showSearch = false;
            }
            if (searchHintDefault != 0) {
                searchHint2 = "";
            } else {
                searchHint2 = searchHint;
            }
            // The no-op callback is built only when the cached slot reads back as
            // Composer.Companion.getEmpty(). It is then stored, so later runs pass the same
            // instance.
            if (onItemSelectedDefault != 0) {
                // Each remembered default lives in its own replaceable group with its own key, so
                // its slot is read only when that default applies and does not shift the others
                // when the caller starts or stops passing the argument.
                restartComposer.startReplaceableGroup(-1275800927);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function1) index -> noOpIndexAction((Integer) index);
                    restartComposer.updateRememberedValue(cached);
                }
                onItemSelected2 = (Function1) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onItemSelected2 = onItemSelected;
            }
            if (onNegativeClickDefault != 0) {
                restartComposer.startReplaceableGroup(-1275799903);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function0) () -> noOpDismiss();
                    restartComposer.updateRememberedValue(cached);
                }
                onNegativeClick2 = (Function0) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onNegativeClick2 = onNegativeClick;
            }
            // An omitted button config becomes null, and dialogListSelectContent leaves out the
            // footer button for any null config.
            if (positiveButtonDefault != 0) {
                positiveButton2 = null;
            } else {
                positiveButton2 = positiveButton;
            }
            if (negativeButtonDefault != 0) {
                negativeButton2 = null;
            } else {
                negativeButton2 = negativeButton;
            }
            if (neutralButtonDefault != 0) {
                neutralButton2 = null;
            } else {
                neutralButton2 = neutralButton;
            }
            // Trace start and end are emitted only while a composition trace is running, and they
            // bracket the delegated call on both sides.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1372195593, dirty, -1, "com.example.core_compose.dialog.dialogs.DialogListSelect (DialogListSelect.kt:52)");
            }
            // Delegates to the shared content with no action: actionButtonText and onActionClick
            // are null, and defaults 3072 (1024 | 2048) marks both as omitted, so the content
            // leaves the button out and remembers its own no-op callback. dirty & 2147483646
            // clears only the lowest bit; the ten slots pass unchanged because both methods order
            // these arguments the same way.
            dialogListSelectContent(title, items, selectedIndex, showSearch, searchHint2, onItemSelected2, onNegativeClick2, positiveButton2, negativeButton2, neutralButton2, null, null, restartComposer, dirty & 2147483646, 0, 3072);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // The restart lambda captures the resolved values but passes the original changed and
        // defaults. On restart the defaults mask marks the same slots static again, and the same
        // default values are applied, so repeated restarts do not see a change.
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            int restartIndex = selectedIndex;
            boolean restartShowSearch = showSearch;
            String restartHint = searchHint2;
            Function1 restartItemSelected = onItemSelected2;
            Function0 restartNegativeClick = onNegativeClick2;
            DialogButtonConfig restartPositive = positiveButton2;
            DialogButtonConfig restartNegative = negativeButton2;
            DialogButtonConfig restartNeutral = neutralButton2;
            scope.updateScope((nextComposer, nextChanged) -> recomposeDialogListSelect(title, items, restartIndex, restartShowSearch, restartHint, restartItemSelected, restartNegativeClick, restartPositive, restartNegative, restartNeutral, changed, defaults, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * Body of dialogListSelect's default onItemSelected; the index is ignored.
     */
    private static final Unit noOpIndexAction(int it) {
        return Unit.INSTANCE;
    }

    /**
     * Body of dialogListSelect's default onNegativeClick; it does nothing.
     */
    private static final Unit noOpDismiss() {
        return Unit.INSTANCE;
    }

    /**
     * Restart entry: calls dialogListSelect again with the captured arguments, the original
     * changed with its lowest bit set, and the original defaults.
     */
    private static final Unit recomposeDialogListSelect(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, int changed, int defaults, Composer composer, int recomposeChanged) {
        dialogListSelect(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * Shared body for both entry points. Its twelve arguments span two change words: changed holds
     * the first ten slots in the callers' layout, and changed1 holds actionButtonText (2/4) and
     * onActionClick (16/32). Bits 1024 and 2048 of defaults mark those two as omitted. After
     * resolving defaults, it places the whole dialog in one composable lambda handed to
     * PappDialogKt.DialogSurface.
     */
    private static final void dialogListSelectContent(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, Composer composer, int changed, int changed1, int defaults) {
        Composer restartComposer = composer.startRestartGroup(-150086365);
        int dirty;
        // Unlike dialogListSelect, an else branch copies changed into dirty, because dirty is
        // declared here without a starting value and Java requires it to be assigned on every
        // path.
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= restartComposer.changedInstance(items) ? 32 : 16;
        }
        int selectedIndexDefault = defaults & 4;
        if (selectedIndexDefault != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= restartComposer.changed(selectedIndex) ? 256 : 128;
        }
        int showSearchDefault = defaults & 8;
        if (showSearchDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= restartComposer.changed(showSearch) ? 2048 : 1024;
        }
        int searchHintDefault = defaults & 16;
        if (searchHintDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= restartComposer.changed(searchHint) ? 16384 : 8192;
        }
        int onItemSelectedDefault = defaults & 32;
        if (onItemSelectedDefault != 0) {
            dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            dirty |= restartComposer.changedInstance(onItemSelected) ? 131072 : 65536;
        }
        int positiveButtonDefault = defaults & 128;
        if (positiveButtonDefault != 0) {
            dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            dirty |= restartComposer.changed(positiveButton) ? 8388608 : 4194304;
        }
        int negativeButtonDefault = defaults & 256;
        if (negativeButtonDefault != 0) {
            dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            dirty |= restartComposer.changed(negativeButton) ? 67108864 : 33554432;
        }
        int neutralButtonDefault = defaults & 512;
        if (neutralButtonDefault != 0) {
            dirty |= 805306368;
        } else if ((changed & 805306368) == 0) {
            dirty |= restartComposer.changed(neutralButton) ? 536870912 : 268435456;
        }
        // actionButtonText and onActionClick use the second word, dirty1, whose slots restart from
        // its low bits: 2/4 for the text and 16/32 for the callback, with 6 and 48 marking them as
        // omitted.
        int actionButtonTextDefault = defaults & 1024;
        int dirty1;
        if (actionButtonTextDefault != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (restartComposer.changed(actionButtonText) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        int onActionClickDefault = defaults & 2048;
        if (onActionClickDefault != 0) {
            dirty1 |= 48;
        } else if ((changed1 & 48) == 0) {
            dirty1 |= restartComposer.changedInstance(onActionClick) ? 32 : 16;
        }
        String searchHint2;
        Function1 onItemSelected2;
        Function0 onNegativeClick2;
        DialogButtonConfig positiveButton2;
        DialogButtonConfig negativeButton2;
        DialogButtonConfig neutralButton2;
        String actionButtonText2;
        Function0 onActionClick2;
        // onNegativeClick is not read by the content, so it takes no part in the skip check
        if ((dirty & 306259091) == 306259090 && (dirty1 & 19) == 18 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
            searchHint2 = searchHint;
            onItemSelected2 = onItemSelected;
            onNegativeClick2 = onNegativeClick;
            positiveButton2 = positiveButton;
            negativeButton2 = negativeButton;
            neutralButton2 = neutralButton;
            actionButtonText2 = actionButtonText;
            onActionClick2 = onActionClick;
        } else {
            // Same defaults as dialogListSelect: -1 selects no row, showSearch is false and the
            // hint is empty.
            if (selectedIndexDefault != 0) {
                selectedIndex = -1;
            }
            if (showSearchDefault != 0) {
                showSearch = false;
            }
            if (searchHintDefault != 0) {
                searchHint2 = "";
            } else {
                searchHint2 = searchHint;
            }
            if (onItemSelectedDefault != 0) {
                restartComposer.startReplaceableGroup(376426972);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function1) index -> noOpSelectAction((Integer) index);
                    restartComposer.updateRememberedValue(cached);
                }
                onItemSelected2 = (Function1) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onItemSelected2 = onItemSelected;
            }
            if ((defaults & 64) != 0) {
                restartComposer.startReplaceableGroup(376427996);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function0) () -> noOpCancel();
                    restartComposer.updateRememberedValue(cached);
                }
                onNegativeClick2 = (Function0) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onNegativeClick2 = onNegativeClick;
            }
            // actionButtonText2 starts null and takes the argument only when bit 1024 is clear, so
            // an omitted text leaves the action button out.
            actionButtonText2 = null;
            if (positiveButtonDefault != 0) {
                positiveButton2 = null;
            } else {
                positiveButton2 = positiveButton;
            }
            if (negativeButtonDefault != 0) {
                negativeButton2 = null;
            } else {
                negativeButton2 = negativeButton;
            }
            if (neutralButtonDefault != 0) {
                neutralButton2 = null;
            } else {
                neutralButton2 = neutralButton;
            }
            if (actionButtonTextDefault == 0) {
                actionButtonText2 = actionButtonText;
            }
            // An omitted onActionClick is replaced by a remembered no-op, kept in its own group
            // like the other defaulted callbacks.
            if (onActionClickDefault != 0) {
                restartComposer.startReplaceableGroup(376435196);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function0) () -> noOpConfirm();
                    restartComposer.updateRememberedValue(cached);
                }
                onActionClick2 = (Function0) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onActionClick2 = onActionClick;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-150086365, dirty, dirty1, "com.example.core_compose.dialog.dialogs.DialogListSelectContent (DialogListSelect.kt:116)");
            }
            // Copies the resolved values into locals that the surface lambda below captures; they
            // already have the defaults applied.
            String hintText = searchHint2;
            int selection = selectedIndex;
            Function1 selectCallback = onItemSelected2;
            boolean searchShown = showSearch;
            String actionText = actionButtonText2;
            Function0 actionCallback = onActionClick2;
            DialogButtonConfig positiveConfig = positiveButton2;
            DialogButtonConfig neutralConfig = neutralButton2;
            DialogButtonConfig negativeConfig = negativeButton2;
            // The surface body is wrapped with composableLambda, which remembers the lambda object
            // at this position and updates its body each pass, so DialogSurface receives the same
            // instance and can recompose the body without rebuilding it.
            PappDialogKt.DialogSurface(null, false, (Function3) ComposableLambdaKt.composableLambda(restartComposer, -1725964581, true, new Function3() {
                // Fills the LazyColumn with one entry per element of list. The key argument is
                // null, so entries are identified by position, and ItemKeyLookup serves as the
                // contentType function. ItemContent draws each entry and marks the one whose index
                // equals selected. When withTrailingItem (showSearch) is true, w_2.a is also
                // called with DialogListSelectSingletons.INSTANCE.getLambda1() after the rows.
                private static final Unit buildLazyColumn(List list, boolean withTrailingItem, int selected, Function1 onSelect, LazyListScope lazyListScope) {
                    Intrinsics.checkNotNullParameter(lazyListScope, "$this$LazyColumn");
                    lazyListScope.items(list.size(), null, new ItemKeyLookup(list), (kotlin.jvm.functions.Function4) ComposableLambdaKt.composableLambdaInstance(-1091073711, true, new ItemContent(list, selected, onSelect)));
                    if (withTrailingItem) {
                        w_2.a(lazyListScope, null, null, DialogListSelectSingletons.INSTANCE.getLambda1(), 3, null);
                    }
                    return Unit.INSTANCE;
                }

                // Surface body run in the surface's ColumnScope. Only dialogScope has a slot in
                // contentChanged; the captured values are checked through the remembered list
                // builder further down.
                public final void content(ColumnScope dialogScope, Composer contentComposer, int contentChanged) {
                    Intrinsics.checkNotNullParameter(dialogScope, "$this$DialogSurface");
                    if ((contentChanged & 6) == 0) {
                        contentChanged |= contentComposer.changed(dialogScope) ? 4 : 2;
                    }
                    if ((contentChanged & 19) == 18 && contentComposer.getSkipping()) {
                        contentComposer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1725964581, contentChanged, -1, "com.example.core_compose.dialog.dialogs.DialogListSelectContent.<anonymous> (DialogListSelect.kt:118)");
                        }
                        // Children are emitted top to bottom in this order: title, hint, list,
                        // optional action button, footer row.
                        PappDialogKt.DialogTitle(title, null, contentComposer, 0, 2);
                        contentComposer.startReplaceableGroup(573724751);
                        // The hint is passed with the caption style and the secondary colour only
                        // when searchHint is non-empty; showSearch has no effect on it.
                        if (hintText.length() > 0) {
                            AppTheme theme = AppTheme.INSTANCE;
                            TextStyle style = theme.getTypography().getCaption();
                            Modifier hintModifier = PaddingKt.j(SizeKt.h(Modifier.Companion, 0.0f, 1, null), 0.0f, Dp.p(8), 1, null);
                            long color = theme.getColors().getTextSecondary();
                            TextKt.b(hintText, hintModifier, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, contentComposer, 432, 0, 65528);
                        }
                        contentComposer.endReplaceableGroup();
                        // Both defaults bits (3) leave the initial index and offset at 0, so the
                        // list starts at the top. The state is remembered across passes and is
                        // also handed to the scrollbar modifier.
                        LazyListState listState = LazyListStateKt.rememberLazyListState(0, 0, contentComposer, 0, 3);
                        // dialogScope.weight(…, 1.0f, false) gives the list only the height left
                        // over by the other column children, without forcing it to fill that
                        // height.
                        Modifier.Companion modifierCompanion = Modifier.Companion;
                        // The third padding argument, getScrollbarWidth(), keeps room beside the
                        // rows for the scrollbar added by DialogScrollbarKt.lazyListDialogScrollbar.
                        Modifier listModifier = PaddingKt.l(DialogScrollbarKt.lazyListDialogScrollbar(SizeKt.h(dialogScope.weight(modifierCompanion, 1.0f, false), 0.0f, 1, null), listState, contentComposer, 0), 0.0f, 0.0f, DialogScrollbarKt.getThumbWidth(), 0.0f, 11, null);
                        // The list builder is rebuilt when items (by reference), selection,
                        // selectCallback or searchShown changes; otherwise the remembered builder
                        // object is passed to LazyColumn again.
                        contentComposer.startReplaceableGroup(573759159);
                        // The | (not ||) makes all four changed calls run on every pass. Each
                        // reads and writes its own slot, so short-circuiting one would shift the
                        // slots that the later calls compare against.
                        boolean invalid = contentComposer.changedInstance(items) | contentComposer.changed(selection) | contentComposer.changed(selectCallback) | contentComposer.changed(searchShown);
                        Object cached = contentComposer.rememberedValue();
                        if (invalid || cached == Composer.Companion.getEmpty()) {
                            cached = (Function1) lazyScope -> buildLazyColumn(items, searchShown, selection, selectCallback, (LazyListScope) lazyScope);
                            contentComposer.updateRememberedValue(cached);
                        }
                        Function1 listContent = (Function1) cached;
                        contentComposer.endReplaceableGroup();
                        // 252 sets defaults bits 4 through 128, one for each argument from the
                        // third to the eighth, so LazyColumn uses its own defaults for the nulls
                        // and falses passed there.
                        LazyDslKt.LazyColumn(listModifier, listState, null, false, null, null, null, false, listContent, contentComposer, 0, 252);
                        contentComposer.startReplaceableGroup(573781800);
                        // The action button exists only when actionText is non-null.
                        // dialogListSelect always leaves it null, and dialogListSelectWithAction
                        // passes the non-null text it was given.
                        if (actionText != null) {
                            // Clicks go to actionCallback, which is the remembered no-op when
                            // onActionClick was omitted. The label is drawn by a new
                            // ActionButtonContent that holds actionText.
                            ButtonKt.Button(actionCallback, PaddingKt.j(SizeKt.h(modifierCompanion, 0.0f, 1, null), 0.0f, Dp.p(8), 1, null), false, null, null, null, null, null, null, (Function3) ComposableLambdaKt.composableLambda(contentComposer, -1557257699, true, new ActionButtonContent(actionText)), contentComposer, 805306416, 508);
                        }
                        contentComposer.endReplaceableGroup();
                        // The footer row holds up to three buttons in the order positive, neutral,
                        // negative, and each appears only when its config is non-null.
                        Modifier buttonRowModifier = PaddingKt.l(SizeKt.h(modifierCompanion, 0.0f, 1, null), 0.0f, Dp.p(8), 0.0f, 0.0f, 13, null);
                        Alignment.Vertical vertical = Alignment.Companion.getCenterVertically();
                        contentComposer.startReplaceableGroup(693286680);
                        // Same Row node emission as in drawListSelectRow, with the same balance of
                        // start and end calls.
                        MeasurePolicy measurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), vertical, contentComposer, 48);
                        contentComposer.startReplaceableGroup(-1323940314);
                        int compoundKeyHash = ComposablesKt.getCurrentCompositeKeyHash(contentComposer, 0);
                        CompositionLocalMap localMap = contentComposer.getCurrentCompositionLocalMap();
                        ComposeUiNode.Companion uiNode = ComposeUiNode.Companion;
                        Function0 factory = uiNode.getConstructor();
                        Function3 modifierMaterializerOf = LayoutKt.modifierMaterializerOf(buttonRowModifier);
                        if (!(contentComposer.getApplier() instanceof Applier)) {
                            ComposablesKt.invalidApplier();
                        }
                        contentComposer.startReusableNode();
                        if (contentComposer.getInserting()) {
                            contentComposer.createNode(factory);
                        } else {
                            contentComposer.useNode();
                        }
                        Composer rowUpdater = Updater.a(contentComposer);
                        Updater.b(rowUpdater, measurePolicy, uiNode.getSetMeasurePolicy());
                        Updater.b(rowUpdater, localMap, uiNode.getSetResolvedCompositionLocals());
                        Function2 setCompositeKeyHash = uiNode.getSetCompositeKeyHash();
                        if (rowUpdater.getInserting() || !Intrinsics.areEqual(rowUpdater.rememberedValue(), Integer.valueOf(compoundKeyHash))) {
                            rowUpdater.updateRememberedValue(Integer.valueOf(compoundKeyHash));
                            rowUpdater.apply(Integer.valueOf(compoundKeyHash), setCompositeKeyHash);
                        }
                        modifierMaterializerOf.invoke(SkippableUpdater.a(SkippableUpdater.b(contentComposer)), contentComposer, 0);
                        contentComposer.startReplaceableGroup(2058660585);
                        RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
                        contentComposer.startReplaceableGroup(1069703022);
                        // Each config's enabled provider is called on every pass of this row, so
                        // its result is read fresh each time. It must return a non-null Boolean,
                        // because the result is unboxed directly.
                        if (positiveConfig != null) {
                            String text = positiveConfig.getText();
                            boolean enabled = (Boolean) positiveConfig.getEnabled().invoke();
                            // Only the positive button gets a modifier, built by K_2.a on the row
                            // scope with 1.0f. The neutral and negative buttons pass null and set
                            // defaults bit 4 as well.
                            PappDialogKt.DialogButton(text, positiveConfig.getOnClick(), K_2.a(rowScope, modifierCompanion, 1.0f, false, 2, null), false, enabled, contentComposer, 0, 8);
                        }
                        contentComposer.endReplaceableGroup();
                        contentComposer.startReplaceableGroup(1069712886);
                        if (neutralConfig != null) {
                            String text = neutralConfig.getText();
                            boolean enabled = (Boolean) neutralConfig.getEnabled().invoke();
                            PappDialogKt.DialogButton(text, neutralConfig.getOnClick(), null, false, enabled, contentComposer, 0, 12);
                        }
                        contentComposer.endReplaceableGroup();
                        contentComposer.startReplaceableGroup(1069721046);
                        if (negativeConfig != null) {
                            String text = negativeConfig.getText();
                            boolean enabled = (Boolean) negativeConfig.getEnabled().invoke();
                            PappDialogKt.DialogButton(text, negativeConfig.getOnClick(), null, false, enabled, contentComposer, 0, 12);
                        }
                        contentComposer.endReplaceableGroup();
                        // Closes the footer row's content group, its node and its outer groups in
                        // reverse order of opening.
                        contentComposer.endReplaceableGroup();
                        contentComposer.endNode();
                        contentComposer.endReplaceableGroup();
                        contentComposer.endReplaceableGroup();
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object p1, Object p2, Object p3) {
                    content((ColumnScope) p1, (Composer) p2, ((Number) p3).intValue());
                    return Unit.INSTANCE;
                }
            }), restartComposer, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // The restart lambda captures the resolved values, including actionButtonText2, which is
        // null whenever bit 1024 is set, and passes the original changed, changed1 and defaults
        // back through updateDialogListSelectContent.
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            int restartIndex = selectedIndex;
            boolean restartShowSearch = showSearch;
            String restartHint = searchHint2;
            Function1 restartItemSelected = onItemSelected2;
            Function0 restartNegativeClick = onNegativeClick2;
            DialogButtonConfig restartPositive = positiveButton2;
            DialogButtonConfig restartNegative = negativeButton2;
            DialogButtonConfig restartNeutral = neutralButton2;
            String restartActionText = actionButtonText2;
            Function0 restartActionClick = onActionClick2;
            scope.updateScope((nextComposer, nextChanged) -> updateDialogListSelectContent(title, items, restartIndex, restartShowSearch, restartHint, restartItemSelected, restartNegativeClick, restartPositive, restartNegative, restartNeutral, restartActionText, restartActionClick, changed, changed1, defaults, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * Body of dialogListSelectContent's default onItemSelected; the index is ignored.
     */
    private static final Unit noOpSelectAction(int it) {
        return Unit.INSTANCE;
    }

    /**
     * Body of dialogListSelectContent's default onNegativeClick; it does nothing.
     */
    private static final Unit noOpCancel() {
        return Unit.INSTANCE;
    }

    /**
     * Body of dialogListSelectContent's default onActionClick; it does nothing.
     */
    private static final Unit noOpConfirm() {
        return Unit.INSTANCE;
    }

    /**
     * Restart entry for the content. changed gets | 1 before updateChangedFlags, while changed1
     * goes through updateChangedFlags without it, so only the first word carries the lowest bit.
     */
    private static final Unit recomposeDialogListSelectContent(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        dialogListSelectContent(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(changed1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * List dialog with an action button. actionButtonText is required and is handed to the content
     * as given. Bit 1024 of defaults only marks its slot static, while bit 2048 replaces
     * onActionClick with a remembered no-op. The other ten arguments follow dialogListSelect's
     * defaults.
     */
    public static final void dialogListSelectWithAction(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, Composer composer, int changed, int changed1, int defaults) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(items, "items");
        // A null action text throws here, before the restart group opens.
        Intrinsics.checkNotNullParameter(actionButtonText, "actionButtonText");
        Composer restartComposer = composer.startRestartGroup(1452214656);
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.changed(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= restartComposer.changedInstance(items) ? 32 : 16;
        }
        int selectedIndexDefault = defaults & 4;
        if (selectedIndexDefault != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= restartComposer.changed(selectedIndex) ? 256 : 128;
        }
        int showSearchDefault = defaults & 8;
        if (showSearchDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= restartComposer.changed(showSearch) ? 2048 : 1024;
        }
        int searchHintDefault = defaults & 16;
        if (searchHintDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= restartComposer.changed(searchHint) ? 16384 : 8192;
        }
        int onItemSelectedDefault = defaults & 32;
        if (onItemSelectedDefault != 0) {
            dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            dirty |= restartComposer.changedInstance(onItemSelected) ? 131072 : 65536;
        }
        int onNegativeClickDefault = defaults & 64;
        if (onNegativeClickDefault != 0) {
            dirty |= 1572864;
        } else if ((changed & 1572864) == 0) {
            dirty |= restartComposer.changedInstance(onNegativeClick) ? 1048576 : 524288;
        }
        int positiveButtonDefault = defaults & 128;
        if (positiveButtonDefault != 0) {
            dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            dirty |= restartComposer.changed(positiveButton) ? 8388608 : 4194304;
        }
        int negativeButtonDefault = defaults & 256;
        if (negativeButtonDefault != 0) {
            dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            dirty |= restartComposer.changed(negativeButton) ? 67108864 : 33554432;
        }
        int neutralButtonDefault = defaults & 512;
        if (neutralButtonDefault != 0) {
            dirty |= 805306368;
        } else if ((changed & 805306368) == 0) {
            dirty |= restartComposer.changed(neutralButton) ? 536870912 : 268435456;
        }
        // dirty1 starts from changed1; its slots are 2/4 for the text and 16/32 for the click
        // callback, or 6 and 48 when defaults marks them as omitted.
        int dirty1;
        if ((defaults & 1024) != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (restartComposer.changed(actionButtonText) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        int onActionClickDefault = defaults & 2048;
        if (onActionClickDefault != 0) {
            dirty1 |= 48;
        } else if ((changed1 & 48) == 0) {
            dirty1 |= restartComposer.changedInstance(onActionClick) ? 32 : 16;
        }
        String searchHint2;
        Function1 onItemSelected2;
        Function0 onNegativeClick2;
        DialogButtonConfig positiveButton2;
        DialogButtonConfig negativeButton2;
        Function0 onActionClick2;
        DialogButtonConfig neutralButton2;
        // Same ten-slot test as dialogListSelect, plus (dirty1 & 19) == 18: both action slots must
        // read unchanged and the lowest bit of changed1 must be clear.
        if ((dirty & 306783379) == 306783378 && (dirty1 & 19) == 18 && restartComposer.getSkipping()) {
            restartComposer.skipToGroupEnd();
            searchHint2 = searchHint;
            onItemSelected2 = onItemSelected;
            onNegativeClick2 = onNegativeClick;
            positiveButton2 = positiveButton;
            negativeButton2 = negativeButton;
            onActionClick2 = onActionClick;
            neutralButton2 = neutralButton;
        } else {
            // Defaults match the other entry point: -1 selects nothing, showSearch is false and
            // the hint is empty.
            if (selectedIndexDefault != 0) {
                selectedIndex = -1;
            }
            if (showSearchDefault != 0) {
                showSearch = false;
            }
            if (searchHintDefault != 0) {
                searchHint2 = "";
            } else {
                searchHint2 = searchHint;
            }
            if (onItemSelectedDefault != 0) {
                restartComposer.startReplaceableGroup(969259005);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function1) index -> noOpValueAction((Integer) index);
                    restartComposer.updateRememberedValue(cached);
                }
                onItemSelected2 = (Function1) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onItemSelected2 = onItemSelected;
            }
            if (onNegativeClickDefault != 0) {
                restartComposer.startReplaceableGroup(969260029);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function0) () -> noOpAction();
                    restartComposer.updateRememberedValue(cached);
                }
                onNegativeClick2 = (Function0) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onNegativeClick2 = onNegativeClick;
            }
            if (positiveButtonDefault != 0) {
                positiveButton2 = null;
            } else {
                positiveButton2 = positiveButton;
            }
            if (negativeButtonDefault != 0) {
                negativeButton2 = null;
            } else {
                negativeButton2 = negativeButton;
            }
            if (neutralButtonDefault != 0) {
                neutralButton2 = null;
            } else {
                neutralButton2 = neutralButton;
            }
            // An omitted onActionClick becomes a remembered no-op, so repeated passes hand the
            // content the same callback object.
            if (onActionClickDefault != 0) {
                restartComposer.startReplaceableGroup(969266973);
                Object cached = restartComposer.rememberedValue();
                if (cached == Composer.Companion.getEmpty()) {
                    cached = (Function0) () -> noOpActionButton();
                    restartComposer.updateRememberedValue(cached);
                }
                onActionClick2 = (Function0) cached;
                restartComposer.endReplaceableGroup();
            } else {
                onActionClick2 = onActionClick;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1452214656, dirty, dirty1, "com.example.core_compose.dialog.dialogs.DialogListSelectWithAction (DialogListSelect.kt:85)");
            }
            // Calls the shared content with defaults 0, because every default has already been
            // applied here. dirty1 & 126 keeps the two action slots (bits 2 through 64) and drops
            // the lowest bit, and dirty & 2147483646 does the same for the first word.
            dialogListSelectContent(title, items, selectedIndex, showSearch, searchHint2, onItemSelected2, onNegativeClick2, positiveButton2, negativeButton2, neutralButton2, actionButtonText, onActionClick2, restartComposer, dirty & 2147483646, dirty1 & 126, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // actionButtonText is captured as passed, since no default is ever applied to it; the
        // other captured values are the resolved ones.
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            int restartIndex = selectedIndex;
            boolean restartShowSearch = showSearch;
            String restartHint = searchHint2;
            Function1 restartItemSelected = onItemSelected2;
            Function0 restartNegativeClick = onNegativeClick2;
            DialogButtonConfig restartPositive = positiveButton2;
            DialogButtonConfig restartNegative = negativeButton2;
            DialogButtonConfig restartNeutral = neutralButton2;
            Function0 restartActionClick = onActionClick2;
            scope.updateScope((nextComposer, nextChanged) -> updateDialogListSelectWithAction(title, items, restartIndex, restartShowSearch, restartHint, restartItemSelected, restartNegativeClick, restartPositive, restartNegative, restartNeutral, actionButtonText, restartActionClick, changed, changed1, defaults, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * Body of dialogListSelectWithAction's default onActionClick; it does nothing.
     */
    private static final Unit noOpActionButton() {
        return Unit.INSTANCE;
    }

    /**
     * Restart entry: calls dialogListSelectWithAction again with the captured arguments, changed
     * with its lowest bit set, changed1 through updateChangedFlags alone, and the original
     * defaults.
     */
    private static final Unit recomposeDialogListSelectWithAction(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        dialogListSelectWithAction(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(changed1), defaults);
        return Unit.INSTANCE;
    }

    /**
     * Body of dialogListSelectWithAction's default onItemSelected; the index is ignored.
     */
    private static final Unit noOpValueAction(int it) {
        return Unit.INSTANCE;
    }
}
