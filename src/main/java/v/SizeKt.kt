@file:JvmName("SizeKt")

package v

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.Alignment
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

/**
 * Modifier.wrapContentSize(align, unbounded)$default: bits 0 and 1 of [mask] give Alignment.Center
 * and unbounded = false.
 */
@JvmName("wrapContentSize\$default")
fun wrapContentSizeDefault(modifier: Modifier, align: Alignment?, unbounded: Boolean, mask: Int, marker: Any?): Modifier =
    modifier.wrapContentSize(if (mask and 1 != 0) Alignment.Center else align!!, if (mask and 2 != 0) false else unbounded)
