@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package I0

import androidx.compose.ui.text.style.LineBreak

/**
 * androidx.compose.ui.text.style.LineBreak as TextStyleKt calls it. LineBreak is a value class over an
 * Int: Java sees only the Int and cannot call its members, whose JVM names are mangled, so each is
 * forwarded from here. An instance boxes one LineBreak.
 */
class f_2 private constructor(private val boxed: LineBreak) {
    /** Stands for LineBreak.Companion. */
    class a_2 internal constructor() {
        fun a(): Int = LineBreak.Simple.mask

        fun b(): Int = LineBreak.Unspecified.mask
    }

    fun l(): Int = boxed.mask

    companion object {
        @JvmField
        val b = a_2()

        @JvmStatic
        fun c(value: Int): f_2 = f_2(LineBreak(value))

        @JvmStatic
        fun f(first: Int, second: Int): Boolean = LineBreak(first) == LineBreak(second)
    }
}
