@file:JvmName("c_2")

package J0

import androidx.compose.ui.unit.Constraints

// Shrunk name of androidx.compose.ui.unit.ConstraintsKt: the members that Java code calls and
// cannot reach by their mangled or synthetic names.

/**
 * Constraints$default: each bit of [mask] set (1 minWidth, 2 maxWidth, 4 minHeight, 8 maxHeight)
 * means that parameter takes its default.
 */
@JvmName("b")
fun b(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int, mask: Int, marker: Any?): Constraints =
    Constraints(
        minWidth = if (mask and 1 != 0) 0 else minWidth,
        maxWidth = if (mask and 2 != 0) Constraints.Infinity else maxWidth,
        minHeight = if (mask and 4 != 0) 0 else minHeight,
        maxHeight = if (mask and 8 != 0) Constraints.Infinity else maxHeight,
    )
