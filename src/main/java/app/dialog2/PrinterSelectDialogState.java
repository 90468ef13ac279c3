/*
 * Captures every argument of one PappDialogContent call, plus three integer flag words, and
 * replays that call when invoked as a Function2 with a Composer first. The fields are public and
 * final, stored as given without null checks. Each invoke reuses the same captured values, so
 * every replay draws the same configuration until a new state object replaces this one.
 */
package app.dialog2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import android.view.View;

import java.util.List;

public final class PrinterSelectDialogState implements Function2 {
    public final Function0 onDismiss;
    public final View anchorView;
    public final boolean cancelable;
    public final Function2 content;
    public final List extras;
    public final int flagsA;
    public final int flagsB;
    public final int flagsC;
    public final String message;
    public final Modifier modifier;
    public final List options;
    public final List printers;
    public final boolean searching;
    public final String title;

    public PrinterSelectDialogState(String title, Modifier modifier, String message, boolean searching, Function0 onDismiss, View anchorView, Function2 content, boolean cancelable, List printers, List options, List extras, int flagsA, int flagsB, int flagsC) {
        this.title = title;
        this.modifier = modifier;
        this.message = message;
        this.searching = searching;
        this.onDismiss = onDismiss;
        this.anchorView = anchorView;
        this.content = content;
        this.cancelable = cancelable;
        this.printers = printers;
        this.options = options;
        this.extras = extras;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
        this.flagsC = flagsC;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // Before updateChangedFlags, the first flag word gets bit 0 forced on; the second goes
        // through updateChangedFlags as is, and the third is passed raw. If the first argument is
        // not a Composer, the cast throws ClassCastException.
        PappDialogKt.PappDialogContent(this.title, this.modifier, this.message, this.searching, this.onDismiss, this.anchorView, this.content, this.cancelable, this.printers, this.options, this.extras, (Composer) o, RecomposeScopeImplKt.updateChangedFlags(this.flagsA | 1), RecomposeScopeImplKt.updateChangedFlags(this.flagsB), this.flagsC);
        return Unit.INSTANCE;
    }
}
