/*
 * Builds six composable-lambda wrappers once, when the class loads, one around each preview
 * singleton. Each wrapper's key matches the key that preview passes to traceEventStart, for
 * example 1184664074 for ItemSlotPreview. Because the wrappers are stored statically, every caller
 * gets the same wrapper instance.
 */
package app.dialog2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class DialogListSelectSingletons {
    public static final DialogListSelectSingletons INSTANCE = new DialogListSelectSingletons();

    /**
     * The item-slot wrapper is a Function3 because its block also takes a LazyItemScope receiver,
     * while the other five take only a composer and flags.
     */
    private static Function3 lambda_1 =
            ComposableLambdaKt.composableLambdaInstance(
                    1184664074,
                    false,
                    ItemSlotPreview.INSTANCE);

    private static Function2 lambda_2 =
            ComposableLambdaKt.composableLambdaInstance(
                    1338321934,
                    false,
                    ManyPrintersPreview.INSTANCE);

    private static Function2 lambda_3 =
            ComposableLambdaKt.composableLambdaInstance(
                    -1930484156,
                    false,
                    TwoPrintersPreview.INSTANCE);

    private static Function2 lambda_4 =
            ComposableLambdaKt.composableLambdaInstance(
                    -1867146448,
                    false,
                    ThreePrintersPreview.INSTANCE);

    private static Function2 lambda_5 =
            ComposableLambdaKt.composableLambdaInstance(
                    2098950106,
                    false,
                    SearchingPreview.INSTANCE);

    private static Function2 lambda_6 =
            ComposableLambdaKt.composableLambdaInstance(
                    1149428808,
                    false,
                    ManualSettingsPreview.INSTANCE);

    /**
     * Returns the item-slot wrapper shared by every caller.
     */
    public final Function3 getLambda1() {
        return lambda_1;
    }
}
