/*
 * Keeps a single composable lambda, created once when the class loads, that wraps
 * AlertDialogContent; getContent hands out that same instance.
 */
package app.dialog4;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class AlertDialogSingletons {
    public static final AlertDialogSingletons instance = new AlertDialogSingletons();
    private static Function2 content = ComposableLambdaKt.composableLambdaInstance(893125896, false, AlertDialogContent.instance);

    public final Function2 getContent() {
        return content;
    }
}
