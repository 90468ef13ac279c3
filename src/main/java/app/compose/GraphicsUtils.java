/*
 * Passes the modifier and the alpha to androidx.compose.ui.graphics.c_2.c, fixes every other
 * argument, and returns the modifier that call yields.
 */
package app.compose;

public abstract class GraphicsUtils {

    public static androidx.compose.ui.Modifier applyAlpha(androidx.compose.ui.Modifier modifier, float alpha) {
        // An alpha of exactly 0 returns the input unchanged. Every other value goes through,
        // including negatives and values above 1.
        if (alpha == 0f) return modifier;

        return androidx.compose.ui.graphics.c_2.c(
                modifier,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                alpha,
                0f,
                0L,
                null,
                false,
                null,
                0L,
                0L,
                0,
                130_815,
                null
        );
    }
}
