package app.dialog2;

import F6.Unit;

import H.ButtonKt;
import H.RadioButtonKt;
import H.TextKt;

import J0.Dp;

import K.Applier;
import K.ComposablesKt;
import K.Composer;
import K.ComposerKt;
import K.CompositionLocalMap;
import K.RecomposeScopeImplKt;
import K.ScopeUpdateScope;
import K.SkippableUpdater;
import K.Updater;

import S.ComposableLambdaKt;

import S6.Function0;
import S6.Function1;
import S6.Function2;
import S6.Function3;

import T6.Intrinsics;

import W.Alignment;
import W.Modifier;

import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;

import java.util.List;

import p0.LayoutKt;
import p0.MeasurePolicy;

import r0.ComposeUiNode;

import scrollbar.ScrollbarKt;

import theme.AppTheme;

import v.Arrangement;
import v.ColumnKt;
import v.ColumnScope;
import v.ColumnScopeInstance;
import v.K_2;
import v.RowKt;
import v.RowScopeInstance;

import app.lazy.LazyDslKt;
import app.lazy.LazyListScope;
import app.lazy.LazyListState;
import app.lazy.LazyListStateKt;
import app.lazy.w_2;

import app.text.style.TextStyle;

/**
 * List-selection dialogs. dialogListSelect never shows an action button, and
 * dialogListSelectWithAction always passes one in; both delegate to dialogListSelectContent. Each
 * parameter owns a 3-bit slot in changed, starting at bit 1 (masks 6, 48, 384, ... growing by 8).
 * A check that returns true writes the upper code bit and a false one writes the lower. Bit 0 set
 * makes every skip test fail.
 */
public abstract class DialogListSelectKt {
    /**
     * Default onNegativeClick for dialogListSelectWithAction; it has no effect.
     */
    private static final Unit noOpAction() {
        return Unit.a;
    }

    /**
     * One selectable row: a radio button, then a column with the title, an optional subtitle and
     * an optional description. Both the clickable row and the radio button fire the same onClick.
     */
    private static final void drawListSelectRow(ListSelectItem item, boolean selected, Function0 onClick, Composer composer, int changed) {
        int dirty = changed;
        Composer restartComposer = composer.r(-1522952080);
        // A zero slot means the caller sent no information about item, so it is compared here: 4
        // on a change, 2 otherwise.
        if ((changed & 6) == 0) {
            dirty = (restartComposer.Q(item) ? 4 : 2) | changed;
        }
        if ((changed & 48) == 0) {
            dirty |= restartComposer.c(selected) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= restartComposer.k(onClick) ? 256 : 128;
        }
        // 147 = 1 + 2 + 16 + 128, which is bit 0 plus the lower code bit of the item, selected and
        // onClick slots. The value equals 146 only when no run is forced and all three slots
        // report unchanged; then the body is skipped.
        if ((dirty & 147) == 146 && restartComposer.v()) {
            restartComposer.A();
        } else {
            if (ComposerKt.G()) {
                ComposerKt.S(-1522952080, dirty, -1, "com.example.core_compose.dialog.dialogs.ListSelectRow (DialogListSelect.kt:215)");
            }
            Modifier.Companion modifierCompanion = Modifier.a_5;
            Modifier fillWidth = SizeKt.h(modifierCompanion, 0.0f, 1, null);
            restartComposer.e(963728464);
            // The click wrapper is rebuilt only when onClick's slot (mask 896) holds 256, its
            // changed code. A slot of 128 or 384 keeps the cached wrapper.
            boolean invalid = (dirty & 896) == 256;
            Object cached = restartComposer.f();
            if (invalid || cached == Composer.a.a()) {
                // The wrapper forwards to onClick, so the row and the radio button share one
                // callback.
                cached = new Function0() {
                    public final void invoke() {
                        onClick.c();
                    }

                    @Override
                    public Object c() {
                        invoke();
                        return Unit.a;
                    }
                };
                restartComposer.H(cached);
            }
            Function0 clickAction = (Function0) cached;
            restartComposer.M();
            Modifier clickable = ClickableKt.e(fillWidth, false, null, null, clickAction, 7, null);
            // The same 8 is used for the row padding and for the gap between the radio button and
            // the text column.
            float spacing = 8;
            Modifier paddedRow = PaddingKt.j(clickable, 0.0f, Dp.p(spacing), 1, null);
            Alignment.Companion alignment = Alignment.a;
            Alignment.Vertical vertical = alignment.f();
            restartComposer.e(693286680);
            Arrangement arrangement = Arrangement.a;
            MeasurePolicy measurePolicy = RowKt.a(arrangement.d(), vertical, restartComposer, 48);
            restartComposer.e(-1323940314);
            int compoundKeyHash = ComposablesKt.a(restartComposer, 0);
            CompositionLocalMap localMap = restartComposer.E();
            ComposeUiNode.Companion uiNode = ComposeUiNode.f0;
            Function0 factory = uiNode.a();
            Function3 modifierMaterializerOf = LayoutKt.a(paddedRow);
            if (!(restartComposer.w() instanceof Applier)) {
                ComposablesKt.c();
            }
            restartComposer.u();
            if (restartComposer.l()) {
                restartComposer.P(factory);
            } else {
                restartComposer.G();
            }
            Composer rowUpdater = Updater.a(restartComposer);
            Updater.b(rowUpdater, measurePolicy, uiNode.c());
            Updater.b(rowUpdater, localMap, uiNode.e());
            Function2 setCompositeKeyHash = uiNode.b();
            if (rowUpdater.l() || !Intrinsics.a(rowUpdater.f(), Integer.valueOf(compoundKeyHash))) {
                rowUpdater.H(Integer.valueOf(compoundKeyHash));
                rowUpdater.o(Integer.valueOf(compoundKeyHash), setCompositeKeyHash);
            }
            modifierMaterializerOf.h(SkippableUpdater.a(SkippableUpdater.b(restartComposer)), restartComposer, 0);
            restartComposer.e(2058660585);
            RowScopeInstance rowScope = RowScopeInstance.a;
            // (dirty >> 3) & 126 moves the selected and onClick slots down to slots 0 and 1,
            // matching the radio's first two parameters. For example, 48 | 384 becomes 6 | 48 =
            // 54. Bit 0 is dropped.
            RadioButtonKt.a(selected, onClick, null, false, null, null, restartComposer, (dirty >> 3) & 126, 60);
            Modifier columnModifier = PaddingKt.l(modifierCompanion, Dp.p(spacing), 0.0f, 0.0f, 0.0f, 14, null);
            restartComposer.e(-483455358);
            MeasurePolicy columnMeasurePolicy = ColumnKt.a(arrangement.e(), alignment.h(), restartComposer, 0);
            restartComposer.e(-1323940314);
            int columnCompoundKeyHash = ComposablesKt.a(restartComposer, 0);
            CompositionLocalMap columnLocalMap = restartComposer.E();
            Function0 columnFactory = uiNode.a();
            Function3 columnModifierMaterializerOf = LayoutKt.a(columnModifier);
            if (!(restartComposer.w() instanceof Applier)) {
                ComposablesKt.c();
            }
            restartComposer.u();
            if (restartComposer.l()) {
                restartComposer.P(columnFactory);
            } else {
                restartComposer.G();
            }
            Composer columnUpdater = Updater.a(restartComposer);
            Updater.b(columnUpdater, columnMeasurePolicy, uiNode.c());
            Updater.b(columnUpdater, columnLocalMap, uiNode.e());
            Function2 setCompositeKeyHash2 = uiNode.b();
            if (columnUpdater.l() || !Intrinsics.a(columnUpdater.f(), Integer.valueOf(columnCompoundKeyHash))) {
                columnUpdater.H(Integer.valueOf(columnCompoundKeyHash));
                columnUpdater.o(Integer.valueOf(columnCompoundKeyHash), setCompositeKeyHash2);
            }
            columnModifierMaterializerOf.h(SkippableUpdater.a(SkippableUpdater.b(restartComposer)), restartComposer, 0);
            restartComposer.e(2058660585);
            ColumnScopeInstance columnScope = ColumnScopeInstance.a;
            String itemTitle = item.getTitle();
            AppTheme theme = AppTheme.INSTANCE;
            TextKt.b(itemTitle, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, theme.getTypography().getBody(), restartComposer, 0, 0, 65534);
            restartComposer.e(427207838);
            // Subtitle and description each appear only when they are non-empty. Both use the
            // caption style and the secondary text color.
            if (item.getSubtitle().length() > 0) {
                String subtitle = item.getSubtitle();
                TextStyle style = theme.getTypography().getCaption();
                TextKt.b(subtitle, null, theme.getColors().getTextSecondary(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, restartComposer, 384, 0, 65530);
            }
            restartComposer.M();
            restartComposer.e(427216360);
            if (item.getDescription().length() > 0) {
                String description = item.getDescription();
                TextStyle style = theme.getTypography().getCaption();
                TextKt.b(description, null, theme.getColors().getTextSecondary(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, restartComposer, 384, 0, 65530);
            }
            restartComposer.M();
            restartComposer.M();
            restartComposer.N();
            restartComposer.M();
            restartComposer.M();
            restartComposer.M();
            restartComposer.N();
            restartComposer.M();
            restartComposer.M();
            if (ComposerKt.G()) {
                ComposerKt.R();
            }
        }
        ScopeUpdateScope scope = restartComposer.y();
        if (scope != null) {
            scope.a((nextComposer, nextChanged) -> recomposeListSelectRow(item, selected, onClick, changed, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * changed | 1 sets bit 0, the bit the skip test requires to be clear. recomposeChanged is not
     * used.
     */
    private static final Unit recomposeListSelectRow(ListSelectItem item, boolean selected, Function0 onClick, int changed, Composer composer, int recomposeChanged) {
        drawListSelectRow(item, selected, onClick, composer, RecomposeScopeImplKt.a(changed | 1));
        return Unit.a;
    }

    /**
     * Public entry point for one row; the arguments pass through unchanged.
     */
    public static final void listSelectRow(ListSelectItem item, boolean isSelected, Function0 onClick, Composer composer, int changed) {
        drawListSelectRow(item, isSelected, onClick, composer, changed);
    }

    /**
     * Restart entry for dialogListSelectWithAction. It forwards every argument except
     * recomposeChanged.
     */
    public static Unit updateDialogListSelectWithAction(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        return recomposeDialogListSelectWithAction(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, changed, changed1, defaults, composer, recomposeChanged);
    }

    /**
     * Restart entry for dialogListSelectContent. It forwards every argument except
     * recomposeChanged.
     */
    public static Unit updateDialogListSelectContent(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        return recomposeDialogListSelectContent(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, changed, changed1, defaults, composer, recomposeChanged);
    }

    /**
     * A list dialog with no action button. The content receives a null action text and defaults
     * 3072 (bits 1024 and 2048), so actionButtonText stays null there and no action button is
     * drawn.
     */
    public static final void dialogListSelect(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, Composer composer, int changed, int defaults) {
        int dirty = changed;
        Intrinsics.f(title, "title");
        Intrinsics.f(items, "items");
        Composer restartComposer = composer.r(-1372195593);
        // A set defaults bit means the caller omitted that parameter. Its slot is then filled with
        // both code bits (6, 48, ...), so the skip test counts it as unchanged without comparing
        // it. Defaults bits run 1, 2, 4, ... 512 for the ten parameters in order.
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.Q(title) ? 4 : 2) | changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= restartComposer.k(items) ? 32 : 16;
        }
        // Slot masks continue in steps of 8: 384 for selectedIndex and 3072 for showSearch, up to
        // 805306368 for neutralButton in slot 9.
        int selectedIndexDefault = defaults & 4;
        if (selectedIndexDefault != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= restartComposer.h(selectedIndex) ? 256 : 128;
        }
        int showSearchDefault = defaults & 8;
        if (showSearchDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= restartComposer.c(showSearch) ? 2048 : 1024;
        }
        int searchHintDefault = defaults & 16;
        if (searchHintDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= restartComposer.Q(searchHint) ? 16384 : 8192;
        }
        int onItemSelectedDefault = defaults & 32;
        if (onItemSelectedDefault != 0) {
            dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            dirty |= restartComposer.k(onItemSelected) ? 131072 : 65536;
        }
        int onNegativeClickDefault = defaults & 64;
        if (onNegativeClickDefault != 0) {
            dirty |= 1572864;
        } else if ((changed & 1572864) == 0) {
            dirty |= restartComposer.k(onNegativeClick) ? 1048576 : 524288;
        }
        int positiveButtonDefault = defaults & 128;
        if (positiveButtonDefault != 0) {
            dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            dirty |= restartComposer.Q(positiveButton) ? 8388608 : 4194304;
        }
        int negativeButtonDefault = defaults & 256;
        if (negativeButtonDefault != 0) {
            dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            dirty |= restartComposer.Q(negativeButton) ? 67108864 : 33554432;
        }
        int neutralButtonDefault = defaults & 512;
        if (neutralButtonDefault != 0) {
            dirty |= 805306368;
        } else if ((changed & 805306368) == 0) {
            dirty |= restartComposer.Q(neutralButton) ? 536870912 : 268435456;
        }
        String searchHint2;
        Function1 onItemSelected2;
        Function0 onNegativeClick2;
        DialogButtonConfig positiveButton2;
        DialogButtonConfig negativeButton2;
        DialogButtonConfig neutralButton2;
        // 306783379 is bit 0 plus the lower code bit of all ten slots (1 + 2 + 16 + ... +
        // 268435456). Equality with 306783378 means nothing is forced and every parameter is
        // unchanged. In that case the body is skipped and the incoming values are kept for the
        // restart lambda.
        if ((dirty & 306783379) == 306783378 && restartComposer.v()) {
            restartComposer.A();
            searchHint2 = searchHint;
            onItemSelected2 = onItemSelected;
            onNegativeClick2 = onNegativeClick;
            positiveButton2 = positiveButton;
            negativeButton2 = negativeButton;
            neutralButton2 = neutralButton;
        } else {
            // Defaults are applied only when the body runs. -1 equals no row index, so no radio
            // starts selected. An empty hint hides the hint text.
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
            // The no-op callback is built only when the cached slot reads back as Composer.a.a().
            // It is then stored, so later runs pass the same instance.
            if (onItemSelectedDefault != 0) {
                restartComposer.e(-1275800927);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function1) index -> noOpIndexAction((Integer) index);
                    restartComposer.H(cached);
                }
                onItemSelected2 = (Function1) cached;
                restartComposer.M();
            } else {
                onItemSelected2 = onItemSelected;
            }
            if (onNegativeClickDefault != 0) {
                restartComposer.e(-1275799903);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function0) () -> noOpDismiss();
                    restartComposer.H(cached);
                }
                onNegativeClick2 = (Function0) cached;
                restartComposer.M();
            } else {
                onNegativeClick2 = onNegativeClick;
            }
            // An omitted button config becomes null, and a null config draws no button.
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
            if (ComposerKt.G()) {
                ComposerKt.S(-1372195593, dirty, -1, "com.example.core_compose.dialog.dialogs.DialogListSelect (DialogListSelect.kt:52)");
            }
            // dirty & 2147483646 clears only bit 0; all ten slots keep their positions. changed1 0
            // with defaults 3072 leaves both action parameters defaulted in the content.
            dialogListSelectContent(title, items, selectedIndex, showSearch, searchHint2, onItemSelected2, onNegativeClick2, positiveButton2, negativeButton2, neutralButton2, null, null, restartComposer, dirty & 2147483646, 0, 3072);
            if (ComposerKt.G()) {
                ComposerKt.R();
            }
        }
        // The restart lambda captures the resolved values together with the original changed and
        // defaults. On restart the default branches therefore run again and give the same results.
        ScopeUpdateScope scope = restartComposer.y();
        if (scope != null) {
            int restartIndex = selectedIndex;
            boolean restartShowSearch = showSearch;
            String restartHint = searchHint2;
            Function1 restartItemSelected = onItemSelected2;
            Function0 restartNegativeClick = onNegativeClick2;
            DialogButtonConfig restartPositive = positiveButton2;
            DialogButtonConfig restartNegative = negativeButton2;
            DialogButtonConfig restartNeutral = neutralButton2;
            scope.a((nextComposer, nextChanged) -> recomposeDialogListSelect(title, items, restartIndex, restartShowSearch, restartHint, restartItemSelected, restartNegativeClick, restartPositive, restartNegative, restartNeutral, changed, defaults, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * Default onItemSelected for dialogListSelect; it ignores the index.
     */
    private static final Unit noOpIndexAction(int it) {
        return Unit.a;
    }

    /**
     * Default onNegativeClick for dialogListSelect.
     */
    private static final Unit noOpDismiss() {
        return Unit.a;
    }

    /**
     * Restart entry. changed | 1 sets bit 0 so the skip test fails, and defaults is passed again
     * unchanged.
     */
    private static final Unit recomposeDialogListSelect(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, int changed, int defaults, Composer composer, int recomposeChanged) {
        dialogListSelect(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, composer, RecomposeScopeImplKt.a(changed | 1), defaults);
        return Unit.a;
    }

    /**
     * Shared body of both dialogs. In order, it draws the title, an optional hint, the scrolling
     * radio list (optionally followed by a trailing item), an optional action button, and a row of
     * up to three buttons.
     */
    private static final void dialogListSelectContent(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, Composer composer, int changed, int changed1, int defaults) {
        Composer restartComposer = composer.r(-150086365);
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.Q(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= restartComposer.k(items) ? 32 : 16;
        }
        int selectedIndexDefault = defaults & 4;
        if (selectedIndexDefault != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= restartComposer.h(selectedIndex) ? 256 : 128;
        }
        int showSearchDefault = defaults & 8;
        if (showSearchDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= restartComposer.c(showSearch) ? 2048 : 1024;
        }
        int searchHintDefault = defaults & 16;
        if (searchHintDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= restartComposer.Q(searchHint) ? 16384 : 8192;
        }
        int onItemSelectedDefault = defaults & 32;
        if (onItemSelectedDefault != 0) {
            dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            dirty |= restartComposer.k(onItemSelected) ? 131072 : 65536;
        }
        int positiveButtonDefault = defaults & 128;
        if (positiveButtonDefault != 0) {
            dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            dirty |= restartComposer.Q(positiveButton) ? 8388608 : 4194304;
        }
        int negativeButtonDefault = defaults & 256;
        if (negativeButtonDefault != 0) {
            dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            dirty |= restartComposer.Q(negativeButton) ? 67108864 : 33554432;
        }
        int neutralButtonDefault = defaults & 512;
        if (neutralButtonDefault != 0) {
            dirty |= 805306368;
        } else if ((changed & 805306368) == 0) {
            dirty |= restartComposer.Q(neutralButton) ? 536870912 : 268435456;
        }
        // Parameters 11 and 12 overflow into changed1: actionButtonText uses slot 0 (mask 6) and
        // onActionClick uses slot 1 (mask 48).
        int actionButtonTextDefault = defaults & 1024;
        int dirty1;
        if (actionButtonTextDefault != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (restartComposer.Q(actionButtonText) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        int onActionClickDefault = defaults & 2048;
        if (onActionClickDefault != 0) {
            dirty1 |= 48;
        } else if ((changed1 & 48) == 0) {
            dirty1 |= restartComposer.k(onActionClick) ? 32 : 16;
        }
        // The skip test below uses 306259091, which is the ten-slot mask minus 524288 (slot 6). It
        // also requires dirty1 & 19 == 18, meaning bit 0 clear and both action slots holding their
        // lower code.
        String searchHint2;
        Function1 onItemSelected2;
        Function0 onNegativeClick2;
        DialogButtonConfig positiveButton2;
        DialogButtonConfig negativeButton2;
        DialogButtonConfig neutralButton2;
        String actionButtonText2;
        Function0 onActionClick2;
        // onNegativeClick is not read by the content, so it takes no part in the skip check
        if ((dirty & 306259091) == 306259090 && (dirty1 & 19) == 18 && restartComposer.v()) {
            restartComposer.A();
            searchHint2 = searchHint;
            onItemSelected2 = onItemSelected;
            onNegativeClick2 = onNegativeClick;
            positiveButton2 = positiveButton;
            negativeButton2 = negativeButton;
            neutralButton2 = neutralButton;
            actionButtonText2 = actionButtonText;
            onActionClick2 = onActionClick;
        } else {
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
                restartComposer.e(376426972);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function1) index -> noOpSelectAction((Integer) index);
                    restartComposer.H(cached);
                }
                onItemSelected2 = (Function1) cached;
                restartComposer.M();
            } else {
                onItemSelected2 = onItemSelected;
            }
            if ((defaults & 64) != 0) {
                restartComposer.e(376427996);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function0) () -> noOpCancel();
                    restartComposer.H(cached);
                }
                onNegativeClick2 = (Function0) cached;
                restartComposer.M();
            } else {
                onNegativeClick2 = onNegativeClick;
            }
            // actionButtonText2 starts as null and takes the argument only when that parameter was
            // not defaulted. A null value later means no action button.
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
            if (onActionClickDefault != 0) {
                restartComposer.e(376435196);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function0) () -> noOpConfirm();
                    restartComposer.H(cached);
                }
                onActionClick2 = (Function0) cached;
                restartComposer.M();
            } else {
                onActionClick2 = onActionClick;
            }
            if (ComposerKt.G()) {
                ComposerKt.S(-150086365, dirty, dirty1, "com.example.core_compose.dialog.dialogs.DialogListSelectContent (DialogListSelect.kt:116)");
            }
            String hintText = searchHint2;
            int selection = selectedIndex;
            Function1 selectCallback = onItemSelected2;
            boolean searchShown = showSearch;
            String actionText = actionButtonText2;
            Function0 actionCallback = onActionClick2;
            DialogButtonConfig positiveConfig = positiveButton2;
            DialogButtonConfig neutralConfig = neutralButton2;
            DialogButtonConfig negativeConfig = negativeButton2;
            DialogComponentsKt.dialogSurface(null, false, ComposableLambdaKt.b(restartComposer, -1725964581, true, new Function3() {
                // Adds list.size() rows drawn by ItemContent, with ItemKeyLookup as the per-index
                // lookup. When withTrailingItem (showSearch) is true, one item from
                // DialogListSelectSingletons is appended after the rows. An empty list therefore
                // yields only that item, or nothing.
                private static final Unit buildLazyColumn(List list, boolean withTrailingItem, int selected, Function1 onSelect, LazyListScope lazyListScope) {
                    Intrinsics.f(lazyListScope, "$this$LazyColumn");
                    lazyListScope.a(list.size(), null, new ItemKeyLookup(list), ComposableLambdaKt.c(-1091073711, true, new ItemContent(list, selected, onSelect)));
                    if (withTrailingItem) {
                        w_2.a(lazyListScope, null, null, DialogListSelectSingletons.INSTANCE.getItemLambda(), 3, null);
                    }
                    return Unit.a;
                }

                public final void content(ColumnScope dialogScope, Composer contentComposer, int contentChanged) {
                    Intrinsics.f(dialogScope, "$this$DialogSurface");
                    if ((contentChanged & 6) == 0) {
                        contentChanged |= contentComposer.Q(dialogScope) ? 4 : 2;
                    }
                    // 19 = 1 + 2 + 16. The body is skipped only when nothing is forced, the scope
                    // slot holds 2, and bit 4 holds its lower code.
                    if ((contentChanged & 19) == 18 && contentComposer.v()) {
                        contentComposer.A();
                    } else {
                        if (ComposerKt.G()) {
                            ComposerKt.S(-1725964581, contentChanged, -1, "com.example.core_compose.dialog.dialogs.DialogListSelectContent.<anonymous> (DialogListSelect.kt:118)");
                        }
                        DialogComponentsKt.dialogTitle(title, null, contentComposer, 0, 2);
                        contentComposer.e(573724751);
                        // The hint is shown above the list whenever it is non-empty, whatever
                        // showSearch is.
                        if (hintText.length() > 0) {
                            AppTheme theme = AppTheme.INSTANCE;
                            TextStyle style = theme.getTypography().getCaption();
                            Modifier hintModifier = PaddingKt.j(SizeKt.h(Modifier.a_5, 0.0f, 1, null), 0.0f, Dp.p(8), 1, null);
                            long color = theme.getColors().getTextSecondary();
                            TextKt.b(hintText, hintModifier, color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style, contentComposer, 432, 0, 65528);
                        }
                        contentComposer.M();
                        LazyListState listState = LazyListStateKt.c(0, 0, contentComposer, 0, 3);
                        Modifier.Companion modifierCompanion = Modifier.a_5;
                        // The third padding argument, getScrollbarWidth(), keeps room beside the
                        // rows for the scrollbar added by ScrollbarKt.scrollbar.
                        Modifier listModifier = PaddingKt.l(ScrollbarKt.scrollbar(SizeKt.h(dialogScope.a(modifierCompanion, 1.0f, false), 0.0f, 1, null), listState, contentComposer, 0), 0.0f, 0.0f, ScrollbarKt.getScrollbarWidth(), 0.0f, 11, null);
                        contentComposer.e(573759159);
                        // Non-short-circuit | makes all four checks run on every pass. A change to
                        // items, selection, callback or searchShown rebuilds the list builder.
                        boolean invalid = contentComposer.k(items) | contentComposer.h(selection) | contentComposer.Q(selectCallback) | contentComposer.c(searchShown);
                        Object cached = contentComposer.f();
                        if (invalid || cached == Composer.a.a()) {
                            cached = (Function1) lazyScope -> buildLazyColumn(items, searchShown, selection, selectCallback, (LazyListScope) lazyScope);
                            contentComposer.H(cached);
                        }
                        Function1 listContent = (Function1) cached;
                        contentComposer.M();
                        LazyDslKt.a(listModifier, listState, null, false, null, null, null, false, listContent, contentComposer, 0, 252);
                        contentComposer.e(573781800);
                        // Only dialogListSelectWithAction can supply non-null text here, so only
                        // that dialog shows this button.
                        if (actionText != null) {
                            ButtonKt.a(actionCallback, PaddingKt.j(SizeKt.h(modifierCompanion, 0.0f, 1, null), 0.0f, Dp.p(8), 1, null), false, null, null, null, null, null, null, ComposableLambdaKt.b(contentComposer, -1557257699, true, new ActionButtonContent(actionText)), contentComposer, 805306416, 508);
                        }
                        contentComposer.M();
                        // The buttons always appear in the order positive, neutral, negative. Only
                        // the positive one receives a modifier, built with K_2.a and a 1.0f
                        // factor.
                        Modifier buttonRowModifier = PaddingKt.l(SizeKt.h(modifierCompanion, 0.0f, 1, null), 0.0f, Dp.p(8), 0.0f, 0.0f, 13, null);
                        Alignment.Vertical vertical = Alignment.a.f();
                        contentComposer.e(693286680);
                        MeasurePolicy measurePolicy = RowKt.a(Arrangement.a.d(), vertical, contentComposer, 48);
                        contentComposer.e(-1323940314);
                        int compoundKeyHash = ComposablesKt.a(contentComposer, 0);
                        CompositionLocalMap localMap = contentComposer.E();
                        ComposeUiNode.Companion uiNode = ComposeUiNode.f0;
                        Function0 factory = uiNode.a();
                        Function3 modifierMaterializerOf = LayoutKt.a(buttonRowModifier);
                        if (!(contentComposer.w() instanceof Applier)) {
                            ComposablesKt.c();
                        }
                        contentComposer.u();
                        if (contentComposer.l()) {
                            contentComposer.P(factory);
                        } else {
                            contentComposer.G();
                        }
                        Composer rowUpdater = Updater.a(contentComposer);
                        Updater.b(rowUpdater, measurePolicy, uiNode.c());
                        Updater.b(rowUpdater, localMap, uiNode.e());
                        Function2 setCompositeKeyHash = uiNode.b();
                        if (rowUpdater.l() || !Intrinsics.a(rowUpdater.f(), Integer.valueOf(compoundKeyHash))) {
                            rowUpdater.H(Integer.valueOf(compoundKeyHash));
                            rowUpdater.o(Integer.valueOf(compoundKeyHash), setCompositeKeyHash);
                        }
                        modifierMaterializerOf.h(SkippableUpdater.a(SkippableUpdater.b(contentComposer)), contentComposer, 0);
                        contentComposer.e(2058660585);
                        RowScopeInstance rowScope = RowScopeInstance.a;
                        contentComposer.e(1069703022);
                        // A null config omits its button. The enabled flag is read from the config
                        // on each run of this body.
                        if (positiveConfig != null) {
                            String text = positiveConfig.getText();
                            boolean enabled = (Boolean) positiveConfig.getEnabled().c();
                            DialogComponentsKt.dialogButton(text, positiveConfig.getOnClick(), K_2.a(rowScope, modifierCompanion, 1.0f, false, 2, null), false, enabled, contentComposer, 0, 8);
                        }
                        contentComposer.M();
                        contentComposer.e(1069712886);
                        if (neutralConfig != null) {
                            String text = neutralConfig.getText();
                            boolean enabled = (Boolean) neutralConfig.getEnabled().c();
                            DialogComponentsKt.dialogButton(text, neutralConfig.getOnClick(), null, false, enabled, contentComposer, 0, 12);
                        }
                        contentComposer.M();
                        contentComposer.e(1069721046);
                        if (negativeConfig != null) {
                            String text = negativeConfig.getText();
                            boolean enabled = (Boolean) negativeConfig.getEnabled().c();
                            DialogComponentsKt.dialogButton(text, negativeConfig.getOnClick(), null, false, enabled, contentComposer, 0, 12);
                        }
                        contentComposer.M();
                        contentComposer.M();
                        contentComposer.N();
                        contentComposer.M();
                        contentComposer.M();
                        if (ComposerKt.G()) {
                            ComposerKt.R();
                        }
                    }
                }

                @Override
                public Object h(Object p1, Object p2, Object p3) {
                    content((ColumnScope) p1, (Composer) p2, ((Number) p3).intValue());
                    return Unit.a;
                }
            }), restartComposer, 384, 3);
            if (ComposerKt.G()) {
                ComposerKt.R();
            }
        }
        // actionButtonText2 is captured as resolved (null if defaulted), together with the
        // original defaults, so a restart resolves it the same way.
        ScopeUpdateScope scope = restartComposer.y();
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
            scope.a((nextComposer, nextChanged) -> updateDialogListSelectContent(title, items, restartIndex, restartShowSearch, restartHint, restartItemSelected, restartNegativeClick, restartPositive, restartNegative, restartNeutral, restartActionText, restartActionClick, changed, changed1, defaults, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * Default onItemSelected for the content; it ignores the index.
     */
    private static final Unit noOpSelectAction(int it) {
        return Unit.a;
    }

    /**
     * Default onNegativeClick for the content.
     */
    private static final Unit noOpCancel() {
        return Unit.a;
    }

    /**
     * Default onActionClick for the content.
     */
    private static final Unit noOpConfirm() {
        return Unit.a;
    }

    /**
     * Only changed gets bit 0. Bit 0 in the first int already defeats both skip tests.
     */
    private static final Unit recomposeDialogListSelectContent(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        dialogListSelectContent(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, composer, RecomposeScopeImplKt.a(changed | 1), RecomposeScopeImplKt.a(changed1), defaults);
        return Unit.a;
    }

    /**
     * The list dialog plus an action button. actionButtonText reaches the content with defaults 0,
     * so the content always uses it and draws the button whenever it is non-null.
     */
    public static final void dialogListSelectWithAction(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, Composer composer, int changed, int changed1, int defaults) {
        Intrinsics.f(title, "title");
        Intrinsics.f(items, "items");
        Intrinsics.f(actionButtonText, "actionButtonText");
        Composer restartComposer = composer.r(1452214656);
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = (restartComposer.Q(title) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= restartComposer.k(items) ? 32 : 16;
        }
        int selectedIndexDefault = defaults & 4;
        if (selectedIndexDefault != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= restartComposer.h(selectedIndex) ? 256 : 128;
        }
        int showSearchDefault = defaults & 8;
        if (showSearchDefault != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= restartComposer.c(showSearch) ? 2048 : 1024;
        }
        int searchHintDefault = defaults & 16;
        if (searchHintDefault != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= restartComposer.Q(searchHint) ? 16384 : 8192;
        }
        int onItemSelectedDefault = defaults & 32;
        if (onItemSelectedDefault != 0) {
            dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            dirty |= restartComposer.k(onItemSelected) ? 131072 : 65536;
        }
        int onNegativeClickDefault = defaults & 64;
        if (onNegativeClickDefault != 0) {
            dirty |= 1572864;
        } else if ((changed & 1572864) == 0) {
            dirty |= restartComposer.k(onNegativeClick) ? 1048576 : 524288;
        }
        int positiveButtonDefault = defaults & 128;
        if (positiveButtonDefault != 0) {
            dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            dirty |= restartComposer.Q(positiveButton) ? 8388608 : 4194304;
        }
        int negativeButtonDefault = defaults & 256;
        if (negativeButtonDefault != 0) {
            dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            dirty |= restartComposer.Q(negativeButton) ? 67108864 : 33554432;
        }
        int neutralButtonDefault = defaults & 512;
        if (neutralButtonDefault != 0) {
            dirty |= 805306368;
        } else if ((changed & 805306368) == 0) {
            dirty |= restartComposer.Q(neutralButton) ? 536870912 : 268435456;
        }
        int dirty1;
        if ((defaults & 1024) != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 6) == 0) {
            dirty1 = changed1 | (restartComposer.Q(actionButtonText) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        int onActionClickDefault = defaults & 2048;
        if (onActionClickDefault != 0) {
            dirty1 |= 48;
        } else if ((changed1 & 48) == 0) {
            dirty1 |= restartComposer.k(onActionClick) ? 32 : 16;
        }
        String searchHint2;
        Function1 onItemSelected2;
        Function0 onNegativeClick2;
        DialogButtonConfig positiveButton2;
        DialogButtonConfig negativeButton2;
        Function0 onActionClick2;
        DialogButtonConfig neutralButton2;
        if ((dirty & 306783379) == 306783378 && (dirty1 & 19) == 18 && restartComposer.v()) {
            restartComposer.A();
            searchHint2 = searchHint;
            onItemSelected2 = onItemSelected;
            onNegativeClick2 = onNegativeClick;
            positiveButton2 = positiveButton;
            negativeButton2 = negativeButton;
            onActionClick2 = onActionClick;
            neutralButton2 = neutralButton;
        } else {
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
                restartComposer.e(969259005);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function1) index -> noOpValueAction((Integer) index);
                    restartComposer.H(cached);
                }
                onItemSelected2 = (Function1) cached;
                restartComposer.M();
            } else {
                onItemSelected2 = onItemSelected;
            }
            if (onNegativeClickDefault != 0) {
                restartComposer.e(969260029);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function0) () -> noOpAction();
                    restartComposer.H(cached);
                }
                onNegativeClick2 = (Function0) cached;
                restartComposer.M();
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
            if (onActionClickDefault != 0) {
                restartComposer.e(969266973);
                Object cached = restartComposer.f();
                if (cached == Composer.a.a()) {
                    cached = (Function0) () -> noOpActionButton();
                    restartComposer.H(cached);
                }
                onActionClick2 = (Function0) cached;
                restartComposer.M();
            } else {
                onActionClick2 = onActionClick;
            }
            if (ComposerKt.G()) {
                ComposerKt.S(1452214656, dirty, dirty1, "com.example.core_compose.dialog.dialogs.DialogListSelectWithAction (DialogListSelect.kt:85)");
            }
            // dirty1 & 126 keeps both action slots (bits 1-6) and drops bit 0. defaults is 0
            // because every parameter was resolved here.
            dialogListSelectContent(title, items, selectedIndex, showSearch, searchHint2, onItemSelected2, onNegativeClick2, positiveButton2, negativeButton2, neutralButton2, actionButtonText, onActionClick2, restartComposer, dirty & 2147483646, dirty1 & 126, 0);
            if (ComposerKt.G()) {
                ComposerKt.R();
            }
        }
        ScopeUpdateScope scope = restartComposer.y();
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
            // actionButtonText is captured exactly as passed, since it has no default branch in
            // this method.
            scope.a((nextComposer, nextChanged) -> updateDialogListSelectWithAction(title, items, restartIndex, restartShowSearch, restartHint, restartItemSelected, restartNegativeClick, restartPositive, restartNegative, restartNeutral, actionButtonText, restartActionClick, changed, changed1, defaults, (Composer) nextComposer, (Integer) nextChanged));
        }
    }

    /**
     * Default onActionClick for dialogListSelectWithAction.
     */
    private static final Unit noOpActionButton() {
        return Unit.a;
    }

    /**
     * Restart entry. changed | 1 makes the restarted body run, and defaults is passed again
     * unchanged.
     */
    private static final Unit recomposeDialogListSelectWithAction(String title, List items, int selectedIndex, boolean showSearch, String searchHint, Function1 onItemSelected, Function0 onNegativeClick, DialogButtonConfig positiveButton, DialogButtonConfig negativeButton, DialogButtonConfig neutralButton, String actionButtonText, Function0 onActionClick, int changed, int changed1, int defaults, Composer composer, int recomposeChanged) {
        dialogListSelectWithAction(title, items, selectedIndex, showSearch, searchHint, onItemSelected, onNegativeClick, positiveButton, negativeButton, neutralButton, actionButtonText, onActionClick, composer, RecomposeScopeImplKt.a(changed | 1), RecomposeScopeImplKt.a(changed1), defaults);
        return Unit.a;
    }

    /**
     * Default onItemSelected for dialogListSelectWithAction; it ignores the index.
     */
    private static final Unit noOpValueAction(int it) {
        return Unit.a;
    }
}
