/*
 * Composable helper that remembers a ListScrollState built by LazyListSemanticState.create for the
 * given list state and reverse-scrolling flag. The same instance is kept across recompositions
 * until either input changes. It also emits start and end trace events while tracing is active.
 */
package app.lazy;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.foundation.lazy.LazyListState;
import lazylayout.ListScrollState;

public abstract class LazyListSemanticsKt {

    public static final ListScrollState rememberLazyListSemanticState(
            LazyListState state,
            boolean reverseScrolling,
            Composer $composer,
            int $changed
    ) {
        // Each startReplaceableGroup call opens a group that a matching endReplaceableGroup call
        // closes. The two opens here pair with the two closes below.
        $composer.startReplaceableGroup(596174919);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                    596174919,
                    $changed,
                    -1,
                    "androidx.compose.foundation.lazy.rememberLazyListSemanticState (LazyListSemantics.kt:26)"
            );
        }

        // Boxed so it can be passed to the object overload of changed.
        Boolean reverseFlag = reverseScrolling;

        $composer.startReplaceableGroup(511388516);
        boolean invalidate = $composer.changed(state);
        // The non-short-circuit | makes both changed calls run on every composition, so the
        // composer sees the same sequence of checks each time.
        invalidate = invalidate | $composer.changed(reverseFlag);

        Object it = $composer.rememberedValue();
        // Empty marks the first composition, when nothing has been remembered yet.
        if (invalidate || it == Composer.Companion.getEmpty()) {
            it = LazyListSemanticState.create(state, reverseScrolling);
            $composer.updateRememberedValue(it);
        }

        $composer.endReplaceableGroup();
        ListScrollState result = (ListScrollState) it;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceableGroup();
        return result;
    }
}
