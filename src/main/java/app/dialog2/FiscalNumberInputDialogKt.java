/*
 * Builds a two-step confirm dialog that asks for a number, using PappDialogKt's surface, title,
 * message and button pieces. Three states drive it: a saveable flag for whether the input is
 * revealed, a saveable text, and a plain remembered error flag. The input content and the confirm
 * handler both read and write these states. The confirm button's label and click action follow the
 * reveal flag, while the cancel button calls onDismiss. Reads and writes of the states go through
 * the small static accessors at the end.
 */
package app.dialog2;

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

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import androidx.compose.runtime.saveable.RememberSaveableKt;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import kotlin.text.StringsKt;

import q.EnterExitTransitionKt;
import v.PaddingKt;
import v.SizeKt;

import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;

import androidx.compose.animation.AnimatedVisibilityKt;

import androidx.compose.ui.node.ComposeUiNode;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import v.K_2;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

public abstract class FiscalNumberInputDialogKt {
    /**
     * A two-step dialog. The first press on the confirm button reveals the number field, unless
     * showInput starts it open. Later presses check the text. If it is empty after StringsKt.trim,
     * the error flag is set. Otherwise onConfirm gets that text and onDismiss runs right after it.
     */
    public static final void FiscalNumberInput(final String title, final String message, final String hint, final String yesText, final String okText, final String cancelText, final String emptyError, final Function1<? super String, Unit> onConfirm, final Function0<Unit> onDismiss, boolean showInput, Composer composer, final int changed, final int defaults) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(hint, "hint");
        Intrinsics.checkNotNullParameter(yesText, "yesText");
        Intrinsics.checkNotNullParameter(okText, "okText");
        Intrinsics.checkNotNullParameter(cancelText, "cancelText");
        Intrinsics.checkNotNullParameter(emptyError, "emptyError");
        Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");
        Intrinsics.checkNotNullParameter(onDismiss, "onDismiss");
        Composer restartGroup = composer.startRestartGroup(-625840981);
        // Each parameter gets its own group of bits in dirty: title uses 6, message 48, hint 384,
        // and each later one is shifted left by three. A set defaults bit fills the group with
        // both bits. A group the caller already filled is kept. Otherwise changed() writes the
        // higher bit when the value differs and the lower bit when it is the same. Example: with
        // changed 0 and a new title, the title group becomes 4.
        int dirty = ((defaults & 1) != 0 ? changed | 6 : (changed & 6) == 0 ? changed | (restartGroup.changed(title) ? 4 : 2) : changed) | ((defaults & 2) != 0 ? changed | 48 : (changed & 48) == 0 ? changed | (restartGroup.changed(message) ? 32 : 16) : changed);
        // Same pattern for hint and every later parameter, each with its own defaults bit and
        // group.
        if ((defaults & 4) != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= restartGroup.changed(hint) ? 256 : 128;
        }
        if ((defaults & 8) != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= restartGroup.changed(yesText) ? 2048 : 1024;
        }
        if ((defaults & 16) != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            dirty |= restartGroup.changed(okText) ? 16384 : 8192;
        }
        if ((defaults & 32) != 0) {
            dirty |= 196608;
        } else if ((changed & 196608) == 0) {
            dirty |= restartGroup.changed(cancelText) ? 131072 : 65536;
        }
        if ((defaults & 64) != 0) {
            dirty |= 1572864;
        } else if ((changed & 1572864) == 0) {
            dirty |= restartGroup.changed(emptyError) ? 1048576 : 524288;
        }
        if ((defaults & 128) != 0) {
            dirty |= 12582912;
        } else if ((changed & 12582912) == 0) {
            // Callbacks are compared with changedInstance, which compares by identity, so a new
            // lambda object counts as a change even if it behaves the same.
            dirty |= restartGroup.changedInstance(onConfirm) ? 8388608 : 4194304;
        }
        if ((defaults & 256) != 0) {
            dirty |= 100663296;
        } else if ((changed & 100663296) == 0) {
            dirty |= restartGroup.changedInstance(onDismiss) ? 67108864 : 33554432;
        }
        if ((defaults & 512) != 0) {
            dirty |= 805306368;
        } else if ((changed & 805306368) == 0) {
            dirty |= restartGroup.changed(showInput) ? 536870912 : 268435456;
        }
        // 306783379 keeps bit 0 and the lower bit of every group. The result equals 306783378 only
        // when bit 0 is clear and every group has its lower "same" bit set. Even then the body
        // still runs unless the composer reports that it may skip.
        if ((306783379 & dirty) != 306783378 || !restartGroup.getSkipping()) {
            // A missing showInput argument (defaults bit 512) makes the input start hidden.
            final boolean initialShowInput = (defaults & 512) != 0 ? false : showInput;
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-625840981, dirty, -1, "com.example.core_compose.dialog.dialogs.DialogFiscalNumberInput (DialogFiscalNumberInput.kt:43)");
            }
            restartGroup.startReplaceableGroup(-970276318);
            // True only when the showInput group holds the higher "changed" bit, and then the
            // initializer is rebuilt with the new value. rememberSaveable gets an empty inputs
            // array, so it calls the initializer only when it has no stored or restored value. A
            // later showInput change therefore does not reopen or close an existing dialog.
            boolean showInputChanged = (1879048192 & dirty) == 536870912;
            Object rememberedYesInit = restartGroup.rememberedValue();
            if (showInputChanged || rememberedYesInit == Composer.Companion.getEmpty()) {
                rememberedYesInit = (Function0<MutableState<Boolean>>) () -> yesFlagState(initialShowInput);
                restartGroup.updateRememberedValue(rememberedYesInit);
            }
            Function0 yesFlagInit = (Function0) rememberedYesInit;
            restartGroup.endReplaceableGroup();
            // rememberSaveable keeps yesFlag in saved state, so an input that was revealed stays
            // revealed when the composition is restored.
            final MutableState<Boolean> yesFlag = (MutableState) RememberSaveableKt.rememberSaveable(new Object[0], null, null, (Function0<Object>) yesFlagInit, restartGroup, 0, 6);
            restartGroup.startReplaceableGroup(-970274060);
            Object rememberedTextInit = restartGroup.rememberedValue();
            Composer.Companion companion = Composer.Companion;
            // The text initializer takes no inputs, so it is stored once and reused.
            if (rememberedTextInit == companion.getEmpty()) {
                rememberedTextInit = (Function0<MutableState<String>>) FiscalNumberInputDialogKt::emptyTextState;
                restartGroup.updateRememberedValue(rememberedTextInit);
            }
            Function0 textInit = (Function0) rememberedTextInit;
            restartGroup.endReplaceableGroup();
            // The typed text is saveable like yesFlag, so it comes back with the dialog after
            // restoration.
            final MutableState<String> text = (MutableState) RememberSaveableKt.rememberSaveable(new Object[0], null, null, (Function0<Object>) textInit, restartGroup, 3072, 6);
            restartGroup.startReplaceableGroup(-970272768);
            Object rememberedValue = restartGroup.rememberedValue();
            if (rememberedValue == companion.getEmpty()) {
                // showError uses plain remember, not rememberSaveable. After restoration it starts
                // false, and no error shows until the next empty confirm.
                rememberedValue = SnapshotStateKt.mutableStateOf$default(Boolean.FALSE, null, 2, null);
                restartGroup.updateRememberedValue(rememberedValue);
            }
            final MutableState<Boolean> showError = (MutableState) rememberedValue;
            restartGroup.endReplaceableGroup();
            // All visible content goes into DialogSurface's column in this order: title, message,
            // the animated input, then a row of two buttons.
            PappDialogKt.DialogSurface((Modifier) null, false, (Function3) ComposableLambdaKt.composableLambda(restartGroup, -1087620109, true, new Function3() {
                public final void invoke(ColumnScope columnScope, Composer composer, int flags) {
                    Intrinsics.checkNotNullParameter(columnScope, "$this$DialogSurface");
                    if ((flags & 6) == 0) {
                        flags |= composer.changed((Object) columnScope) ? 4 : 2;
                    }
                    if ((flags & 19) != 18 || !composer.getSkipping()) {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1087620109, flags, -1, "com.example.core_compose.dialog.dialogs.DialogFiscalNumberInput.<anonymous> (DialogFiscalNumberInput.kt:51)");
                        }
                        PappDialogKt.DialogTitle(title, null, composer, 0, 2);
                        PappDialogKt.DialogMessage(message, null, composer, 0, 2);
                        // The input section is visible while yesFlag is true and enters with a
                        // fade combined with a vertical expand. FiscalNumberInputContent gets the
                        // same text and showError objects that the click handler uses, so typing
                        // and validation work on one shared state.
                        AnimatedVisibilityKt.AnimatedVisibility(columnScope, FiscalNumberInputDialogKt.isFiscalFlagSet(yesFlag), (Modifier) null, EnterExitTransitionKt.fadeIn$default(null, 0.0f, 3, null).plus(EnterExitTransitionKt.expandVertically$default(null, null, false, null, 15, null)), null, null, (Function3) ComposableLambdaKt.composableLambda(composer, -1758777829, true, new FiscalNumberInputContent(emptyError, text, hint, showError)), composer, (flags & 14) | 1575936, 26);
                        Modifier padding = PaddingKt.l(SizeKt.h(Modifier.Companion, 0.0f, 1, null), 0.0f, Dp.p(8), 0.0f, 0.0f, 13, null);
                        Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
                        // This is an inlined Row. It opens groups, creates a layout node on first
                        // insertion or reuses the existing one, and applies the measure policy,
                        // composition locals and modifier before the children are added.
                        composer.startReplaceableGroup(693286680);
                        MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composer, 48);
                        composer.startReplaceableGroup(-1323940314);
                        int currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
                        CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
                        ComposeUiNode.Companion companion = ComposeUiNode.Companion;
                        Function0<ComposeUiNode> constructor = companion.getConstructor();
                        Function3 materializerOf = LayoutKt.materializerOf(padding);
                        if (!(composer.getApplier() instanceof Applier)) {
                            ComposablesKt.invalidApplier();
                        }
                        composer.startReusableNode();
                        // On first composition a node is built from ComposeUiNode's constructor;
                        // later passes reuse the existing node.
                        if (composer.getInserting()) {
                            composer.createNode(constructor);
                        } else {
                            composer.useNode();
                        }
                        Composer updater = Updater.a(composer);
                        Updater.b(updater, rowMeasurePolicy, companion.getSetMeasurePolicy());
                        Updater.b(updater, currentCompositionLocalMap, companion.getSetResolvedCompositionLocals());
                        Function2<ComposeUiNode, Integer, Unit> setCompositeKeyHash = companion.getSetCompositeKeyHash();
                        // The composite key hash is written to the node only on insertion or when
                        // it differs from the stored value, so an unchanged hash causes no node
                        // update.
                        if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), Integer.valueOf(currentCompositeKeyHash))) {
                            updater.updateRememberedValue(Integer.valueOf(currentCompositeKeyHash));
                            updater.apply(Integer.valueOf(currentCompositeKeyHash), setCompositeKeyHash);
                        }
                        materializerOf.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0);
                        composer.startReplaceableGroup(2058660585);
                        // Only the cancel button gets this modifier; the confirm button receives
                        // null.
                        Modifier weight = K_2.a(RowScopeInstance.INSTANCE, Modifier.Companion, 1.0f, false, 2, null);
                        PappDialogKt.DialogButton(cancelText, onDismiss, weight, false, false, composer, 0, 24);
                        // The confirm button shows yesText until the input is revealed and okText
                        // after that.
                        String buttonText = FiscalNumberInputDialogKt.isFiscalFlagSet(yesFlag) ? okText : yesText;
                        composer.startReplaceableGroup(247220963);
                        // The handler captures yesFlag, text, onConfirm and onDismiss, so it is
                        // rebuilt when any of those objects changes. It also captures showError,
                        // which is created once per composition and is not a key.
                        boolean keysChanged = composer.changed(yesFlag) | composer.changed(text) | composer.changed(onConfirm) | composer.changed(onDismiss);
                        Object rememberedClick = composer.rememberedValue();
                        if (keysChanged || rememberedClick == Composer.Companion.getEmpty()) {
                            rememberedClick = new Function0<Unit>() {
                                // The first press reveals the input; later presses validate it and confirm.
                                public final Unit invoke() {
                                    if (!FiscalNumberInputDialogKt.isFiscalFlagSet(yesFlag)) {
                                        FiscalNumberInputDialogKt.setFiscalFlagValue(yesFlag, true);
                                    } else if (StringsKt.trim((CharSequence) FiscalNumberInputDialogKt.getFiscalText(text)).toString().length() == 0) {
                                        FiscalNumberInputDialogKt.setFiscalFlag(showError, true);
                                    } else {
                                        // The trimmed text is passed on, so " 12345 " arrives as
                                        // "12345". onDismiss runs after it, so the caller gets the
                                        // number before the dismiss callback.
                                        onConfirm.invoke(StringsKt.trim((CharSequence) FiscalNumberInputDialogKt.getFiscalText(text)).toString());
                                        onDismiss.invoke();
                                    }
                                    return Unit.INSTANCE;
                                }
                            };
                            composer.updateRememberedValue(rememberedClick);
                        }
                        Function0 onClick = (Function0) rememberedClick;
                        composer.endReplaceableGroup();
                        PappDialogKt.DialogButton(buttonText, onClick, (Modifier) null, false, false, composer, 0, 28);
                        // These calls close, in reverse order, the groups and node opened for the
                        // row, which keeps the composer's group stack balanced.
                        composer.endReplaceableGroup();
                        composer.endNode();
                        composer.endReplaceableGroup();
                        composer.endReplaceableGroup();
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        // Nothing changed and skipping is allowed, so the whole content lambda is
                        // skipped.
                        composer.skipToGroupEnd();
                    }
                }

                @Override
                public Object invoke(Object scope, Object composer, Object flags) {
                    invoke((ColumnScope) scope, (Composer) composer, ((Number) flags).intValue());
                    return Unit.INSTANCE;
                }
            }), restartGroup, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // The skip keeps the dialog's previous composition as it was.
            restartGroup.skipToGroupEnd();
        }
        // If the composer keeps a restart scope, it stores a lambda that calls FiscalNumberInput
        // again with the same arguments. changed | 1 sets bit 0, so the check above fails and the
        // rerun does not take the skip path.
        ScopeUpdateScope endRestartGroup = restartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            // The raw showInput argument is passed on rather than initialShowInput, and defaults
            // is forwarded unchanged, so a defaulted call stays defaulted on restart.
            final boolean showInputArg = showInput;
            endRestartGroup.updateScope(new Function2<Composer, Integer, Unit>() {
                @Override
                public final Unit invoke(Composer composer, Integer force) {
                    FiscalNumberInputDialogKt.FiscalNumberInput(title, message, hint, yesText, okText, cancelText, emptyError, onConfirm, onDismiss, showInputArg, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Initializer for yesFlag; creates the state with the starting reveal value.
     */
    private static final MutableState<Boolean> yesFlagState(boolean initial) {
        return SnapshotStateKt.mutableStateOf$default(initial, null, 2, null);
    }

    /**
     * Initializer for the text state, which starts as an empty string.
     */
    private static final MutableState<String> emptyTextState() {
        return SnapshotStateKt.mutableStateOf$default("", null, 2, null);
    }

    /**
     * Reads the reveal flag; reading it during composition makes the caller recompose when it
     * changes.
     */
    public static final boolean isFiscalFlagSet(MutableState<Boolean> mutableState) {
        return mutableState.getValue().booleanValue();
    }

    /**
     * Writes the reveal flag; the confirm handler sets it to true on the first press.
     */
    public static final void setFiscalFlagValue(MutableState<Boolean> mutableState, boolean value) {
        mutableState.setValue(Boolean.valueOf(value));
    }

    public static final String getFiscalText(MutableState<String> mutableState) {
        return mutableState.getValue();
    }

    public static final void setFiscalText(MutableState<String> mutableState, String value) {
        mutableState.setValue(value);
    }

    /**
     * Writes the error flag: an empty confirm sets it and each edit in FiscalNumberInputContent
     * clears it.
     */
    public static final void setFiscalFlag(MutableState<Boolean> mutableState, boolean value) {
        mutableState.setValue(Boolean.valueOf(value));
    }

    /**
     * Reads the error flag in the same way as isFiscalFlagSet; this one is used for showError.
     */
    public static final boolean getFlagState(MutableState<Boolean> mutableState) {
        return mutableState.getValue().booleanValue();
    }
}
