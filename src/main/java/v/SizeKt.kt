@file:JvmName("SizeKt")

package v

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// Shrunk name of androidx.compose.foundation.layout.SizeKt: the members that Java code calls and
// cannot reach by their mangled or synthetic names.

/** Modifier.fillMaxWidth(fraction)$default: bit 0 of [mask] set means the whole width. */
@JvmName("fillMaxWidth\$default")
fun fillMaxWidthDefault(modifier: Modifier, fraction: Float, mask: Int, marker: Any?): Modifier =
    modifier.fillMaxWidth(if (mask and 1 != 0) 1f else fraction)

/** The shrunk name of fillMaxWidth$default. */
@JvmName("h")
fun h(modifier: Modifier, fraction: Float, mask: Int, marker: Any?): Modifier = fillMaxWidthDefault(modifier, fraction, mask, marker)

/** Modifier.size(size) */
@JvmName("m")
fun m(modifier: Modifier, size: Dp): Modifier = modifier.size(size)
