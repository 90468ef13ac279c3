@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text.style

import androidx.compose.ui.text.EmojiSupportMatch

/**
 * The members of androidx.compose.ui.text.EmojiSupportMatch that PlatformParagraphStyle calls.
 * EmojiSupportMatch is a value class over an Int: Java sees only the Int and cannot call its
 * members, whose JVM names are mangled, so each is forwarded from here.
 */
class g_2 private constructor() {
    /** Stands for EmojiSupportMatch.Companion. */
    class Values internal constructor() {
        fun a(): Int = EmojiSupportMatch.Default.value
    }

    companion object {
        @JvmField
        val b = Values()

        @JvmStatic
        fun f(first: Int, second: Int): Boolean = EmojiSupportMatch(first) == EmojiSupportMatch(second)

        @JvmStatic
        fun g(value: Int): Int = EmojiSupportMatch(value).hashCode()

        @JvmStatic
        fun h(value: Int): String = EmojiSupportMatch(value).toString()
    }
}
