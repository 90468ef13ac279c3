/*
 * Keeps one composable lambda, made once at class load, that wraps DialogStackHostContent and
 * takes a frame, a composer and flags.
 */
package app.dialog4;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function3;

public final class DialogStackHostSingletons {
    public static final DialogStackHostSingletons instance = new DialogStackHostSingletons();
    private static Function3 content = ComposableLambdaKt.composableLambdaInstance(370598448, false, DialogStackHostContent.instance);

    public final Function3 getContent() {
        return content;
    }
}
