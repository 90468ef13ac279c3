@file:JvmName("b_2")

package b0

import androidx.compose.ui.geometry.CornerRadius

// Shrunk name of androidx.compose.ui.geometry.CornerRadiusKt: the members that Java code calls and
// cannot reach by their synthetic names.

/** CornerRadius$default: bit 1 of [mask] set means y takes its default, x. */
@JvmName("b")
fun b(x: Float, y: Float, mask: Int, marker: Any?): CornerRadius = CornerRadius(x, if (mask and 2 != 0) x else y)
