@file:JvmName("Dp")

package J0

import androidx.compose.ui.unit.Dp

// Shrunk name of androidx.compose.ui.unit.Dp: the members that Java code calls and cannot reach
// by their mangled names.

/** Dp(value), the value given in dp. */
@JvmName("p")
fun p(value: Float): Dp = Dp(value)
