@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package I0

import androidx.compose.ui.text.style.TextDirection

/**
 * androidx.compose.ui.text.style.TextDirection as TextStyleKt calls it. TextDirection is a value class over an
 * Int: Java sees only the Int and cannot call its members, whose JVM names are mangled, so each is
 * forwarded from here. An instance boxes one TextDirection.
 */
class l_2 private constructor(private val boxed: TextDirection) {
    /** Stands for TextDirection.Companion. */
    class a_2 internal constructor() {
        fun f(): Int = TextDirection.Unspecified.value
    }

    fun m(): Int = boxed.value

    companion object {
        @JvmField
        val b = a_2()

        @JvmStatic
        fun g(value: Int): l_2 = l_2(TextDirection(value))

        @JvmStatic
        fun j(first: Int, second: Int): Boolean = TextDirection(first) == TextDirection(second)
    }
}
