package b0

import androidx.compose.ui.geometry.Size as GeometrySize

/**
 * Shrunk name of androidx.compose.ui.geometry.Size: the members that Java code calls and cannot
 * reach by their mangled names.
 */
object Size {
    @JvmField
    val b = Companion

    /** Size.height */
    @JvmStatic
    @JvmName("g")
    fun g(size: GeometrySize): Float = size.height

    /** Size.width */
    @JvmStatic
    @JvmName("i")
    fun i(size: GeometrySize): Float = size.width

    /** Size.Companion */
    object Companion {
        /** Size.Unspecified */
        @JvmName("a")
        fun a(): GeometrySize = GeometrySize.Unspecified
    }
}
