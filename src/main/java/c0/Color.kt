package c0

import androidx.compose.ui.graphics.Color as GraphicsColor

/**
 * Shrunk name of androidx.compose.ui.graphics.Color: the members that Java code calls and cannot
 * reach by their mangled names.
 */
object Color {
    @JvmField
    val b = Companion

    /**
     * Color.copy$default: each bit of [mask] set (1 alpha, 2 red, 4 green, 8 blue) keeps that
     * component of [color].
     */
    @JvmStatic
    @JvmName("o")
    fun o(color: GraphicsColor, alpha: Float, red: Float, green: Float, blue: Float, mask: Int, marker: Any?): GraphicsColor =
        color.copy(
            alpha = if (mask and 1 != 0) color.alpha else alpha,
            red = if (mask and 2 != 0) color.red else red,
            green = if (mask and 4 != 0) color.green else green,
            blue = if (mask and 8 != 0) color.blue else blue,
        )

    /** Color.Companion */
    object Companion {
        /** Color.White */
        @JvmName("f")
        fun f(): GraphicsColor = GraphicsColor.White
    }
}
