@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package I0

import androidx.compose.ui.text.style.Hyphens

/**
 * androidx.compose.ui.text.style.Hyphens as TextStyleKt calls it. Hyphens is a value class over an
 * Int: Java sees only the Int and cannot call its members, whose JVM names are mangled, so each is
 * forwarded from here. An instance boxes one Hyphens.
 */
class e_2 private constructor(private val boxed: Hyphens) {
    /** Stands for Hyphens.Companion. */
    class a_2 internal constructor() {
        fun b(): Int = Hyphens.None.value

        fun c(): Int = Hyphens.Unspecified.value
    }

    fun j(): Int = boxed.value

    companion object {
        @JvmField
        val b = a_2()

        @JvmStatic
        fun d(value: Int): e_2 = e_2(Hyphens(value))

        @JvmStatic
        fun g(first: Int, second: Int): Boolean = Hyphens(first) == Hyphens(second)
    }
}
