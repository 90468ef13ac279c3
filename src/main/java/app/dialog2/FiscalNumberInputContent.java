/*
 * Renders the number field inside the dialog's animated section, as the content lambda of
 * AnimatedVisibility. Each call reads the shared text and error-flag states, so the field
 * recomposes when they change. It passes FormComponents.textField a remembered change callback.
 * Each edit stores the new text and clears the error flag, so an error shown after an empty
 * confirm goes away as soon as the user types.
 */
package app.dialog2;

import J0.Dp;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import fieldtype.FormComponents;
import fieldtype.InputType;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Modifier;

import v.PaddingKt;
import v.SizeKt;

import androidx.compose.animation.AnimatedVisibilityScope;

final class FiscalNumberInputContent implements Function3 {
    /**
     * Shown under the field only while the error flag is true; otherwise the field gets null as
     * its error text.
     */
    final String emptyError;
    final MutableState<String> textState;
    final String hint;
    final MutableState<Boolean> errorState;

    FiscalNumberInputContent(String emptyError, MutableState<String> textState, String hint, MutableState<Boolean> errorState) {
        this.emptyError = emptyError;
        this.textState = textState;
        this.hint = hint;
        this.errorState = errorState;
    }

    /**
     * Writes the new text first, then resets the error flag to false; the flag becomes true again
     * only on a later confirm press with empty text.
     */
    private static final Unit onTextChange(MutableState<String> textState, MutableState<Boolean> errorState, String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        FiscalNumberInputDialogKt.setFiscalText(textState, it);
        FiscalNumberInputDialogKt.setFiscalFlag(errorState, false);
        return Unit.INSTANCE;
    }

    public final void invoke(AnimatedVisibilityScope animatedVisibilityScope, Composer composer, int flags) {
        Intrinsics.checkNotNullParameter(animatedVisibilityScope, "$this$AnimatedVisibility");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1758777829, flags, -1, "com.example.core_compose.dialog.dialogs.DialogFiscalNumberInput.<anonymous>.<anonymous> (DialogFiscalNumberInput.kt:58)");
        }
        String currentText = FiscalNumberInputDialogKt.getFiscalText(this.textState);
        boolean isError = FiscalNumberInputDialogKt.getFlagState(this.errorState);
        String errorText = FiscalNumberInputDialogKt.getFlagState(this.errorState) ? this.emptyError : null;
        InputType inputType = InputType.NUMBER;
        Modifier modifier = PaddingKt.l(SizeKt.h(Modifier.Companion, 0.0f, 1, null), 0.0f, Dp.p(8), 0.0f, 0.0f, 13, null);
        composer.startReplaceableGroup(247193360);
        boolean changed = composer.changed(this.textState);
        MutableState<String> textState = this.textState;
        MutableState<Boolean> errorState = this.errorState;
        Object rememberedValue = composer.rememberedValue();
        // The callback is rebuilt only when textState is a different object or nothing is stored
        // yet, so textField gets the same lambda instance across recompositions.
        if (changed || rememberedValue == Composer.Companion.getEmpty()) {
            rememberedValue = (Function1<String, Unit>) it -> onTextChange(textState, errorState, it);
            composer.updateRememberedValue(rememberedValue);
        }
        composer.endReplaceableGroup();
        FormComponents.textField(currentText, (Function1<? super String, Unit>) (Function1) rememberedValue, this.hint, modifier, isError, errorText, inputType, false, composer, 1575936, 128);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object scope, Object composer, Object flags) {
        // Bridges the untyped Function3 call: casts the scope and composer, unboxes the flags,
        // then delegates.
        invoke((AnimatedVisibilityScope) scope, (Composer) composer, ((Number) flags).intValue());
        return Unit.INSTANCE;
    }
}
