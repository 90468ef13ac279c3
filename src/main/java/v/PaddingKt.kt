@file:JvmName("PaddingKt")

package v

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Shrunk name of androidx.compose.foundation.layout.PaddingKt: the members that Java code calls
// and cannot reach by their mangled or synthetic names.

/** Modifier.padding(all) */
@JvmName("h")
fun h(modifier: Modifier, all: Dp): Modifier = modifier.padding(all)

/** Modifier.padding(horizontal, vertical)$default: mask bits 1 and 2 leave that padding at 0.dp. */
@JvmName("j")
fun j(modifier: Modifier, horizontal: Dp, vertical: Dp, mask: Int, marker: Any?): Modifier =
    modifier.padding(
        horizontal = if (mask and 1 != 0) 0.dp else horizontal,
        vertical = if (mask and 2 != 0) 0.dp else vertical,
    )

/**
 * Modifier.padding(start, top, end, bottom)$default: mask bits 1, 2, 4 and 8 leave that padding
 * at 0.dp.
 */
@JvmName("l")
fun l(modifier: Modifier, start: Dp, top: Dp, end: Dp, bottom: Dp, mask: Int, marker: Any?): Modifier =
    modifier.padding(
        start = if (mask and 1 != 0) 0.dp else start,
        top = if (mask and 2 != 0) 0.dp else top,
        end = if (mask and 4 != 0) 0.dp else end,
        bottom = if (mask and 8 != 0) 0.dp else bottom,
    )
