@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package I0

import androidx.compose.ui.text.style.TextAlign

/**
 * androidx.compose.ui.text.style.TextAlign as TextStyleKt calls it. TextAlign is a value class over an
 * Int: Java sees only the Int and cannot call its members, whose JVM names are mangled, so each is
 * forwarded from here. An instance boxes one TextAlign.
 */
class j_2 private constructor(private val boxed: TextAlign) {
    /** Stands for TextAlign.Companion. */
    class a_2 internal constructor() {
        fun f(): Int = TextAlign.Start.value

        fun g(): Int = TextAlign.Unspecified.value
    }

    fun n(): Int = boxed.value

    companion object {
        @JvmField
        val b = a_2()

        @JvmStatic
        fun h(value: Int): j_2 = j_2(TextAlign(value))

        @JvmStatic
        fun k(first: Int, second: Int): Boolean = TextAlign(first) == TextAlign(second)
    }
}
