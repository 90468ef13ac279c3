package D0

import androidx.compose.ui.text.input.KeyboardType as InputKeyboardType

/**
 * Shrunk name of androidx.compose.ui.text.input.KeyboardType: the members that Java code calls and
 * cannot reach by their mangled names.
 */
object KeyboardType {
    /** KeyboardType.Companion */
    object Companion {
        /** KeyboardType.Email */
        @JvmStatic
        @JvmName("c")
        fun c(): InputKeyboardType = InputKeyboardType.Email

        /** KeyboardType.Number */
        @JvmStatic
        @JvmName("d")
        fun d(): InputKeyboardType = InputKeyboardType.Number

        /** KeyboardType.Phone */
        @JvmStatic
        @JvmName("g")
        fun g(): InputKeyboardType = InputKeyboardType.Phone

        /** KeyboardType.Text */
        @JvmStatic
        @JvmName("h")
        fun h(): InputKeyboardType = InputKeyboardType.Text
    }
}
