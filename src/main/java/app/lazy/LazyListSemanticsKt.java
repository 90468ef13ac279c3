package app.lazy;

import K.m_2;
import K.p_2;
import lazylayout.F_2;

public abstract class LazyListSemanticsKt {

    public static final F_2 rememberLazyListSemanticState(
            ErrorReporter state,
            boolean reverseScrolling,
            m_2 $composer,
            int $changed
    ) {
        // Each e call opens a group that a matching M call closes. The two opens here pair with
        // the two closes below.
        $composer.e(596174919);

        if (p_2.G()) {
            p_2.S(
                    596174919,
                    $changed,
                    -1,
                    "androidx.compose.foundation.lazy.rememberLazyListSemanticState (LazyListSemantics.kt:26)"
            );
        }

        Boolean reverseFlag = reverseScrolling;

        $composer.e(511388516);
        boolean invalidate = $composer.Q(state);
        invalidate = invalidate | $composer.Q(reverseFlag);

        Object it = $composer.f();
        // The stored value is rebuilt when the state or the reverse flag changed. Otherwise it is
        // reused across recompositions.
        if (invalidate || it == m_2.a.a()) {
            it = LazyListSemanticState.create(state, reverseScrolling);
            $composer.H(it);
        }

        $composer.M();
        F_2 result = (F_2) it;

        if (p_2.G()) {
            p_2.R();
        }

        $composer.M();
        return result;
    }
}
