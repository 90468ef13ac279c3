@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package J0

import androidx.compose.ui.unit.TextUnit

/**
 * The members of androidx.compose.ui.unit.TextUnit that TextStyleKt calls. TextUnit is a value
 * class over a Long: Java sees only the Long and cannot call its members, whose JVM names are
 * mangled, so each is forwarded from here.
 */
class x_2 private constructor() {
    /** Stands for TextUnit.Companion. */
    class a_2 internal constructor() {
        fun a(): Long = TextUnit.Unspecified.packedValue
    }

    companion object {
        @JvmField
        val b = a_2()

        @JvmStatic
        fun e(first: Long, second: Long): Boolean = TextUnit(first) == TextUnit(second)
    }
}
