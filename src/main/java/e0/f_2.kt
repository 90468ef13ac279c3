@file:JvmName("f_2")

package e0

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill

// Shrunk name of the members of androidx.compose.ui.graphics.drawscope.DrawScope that Java code
// calls and cannot reach by their mangled or synthetic names.

/** DrawScope.size */
@JvmName("d")
fun d(scope: DrawScope): Size = scope.size

/**
 * DrawScope.drawRoundRect$default (color form): each bit of [mask] set (2 topLeft, 4 size,
 * 8 cornerRadius, 16 style, 32 alpha, 64 colorFilter, 128 blendMode) means that parameter takes
 * its default.
 */
@JvmName("o")
fun o(
    scope: DrawScope,
    color: Color,
    topLeft: Offset,
    size: Size,
    cornerRadius: CornerRadius,
    style: DrawStyle?,
    alpha: Float,
    colorFilter: ColorFilter?,
    blendMode: BlendMode,
    mask: Int,
    marker: Any?,
) {
    val origin = if (mask and 2 != 0) Offset.Zero else topLeft
    scope.drawRoundRect(
        color = color,
        topLeft = origin,
        size = if (mask and 4 != 0) Size(scope.size.width - origin.x, scope.size.height - origin.y) else size,
        cornerRadius = if (mask and 8 != 0) CornerRadius.Zero else cornerRadius,
        style = if (mask and 16 != 0) Fill else style!!,
        alpha = if (mask and 32 != 0) 1.0f else alpha,
        colorFilter = if (mask and 64 != 0) null else colorFilter,
        blendMode = if (mask and 128 != 0) DrawScope.DefaultBlendMode else blendMode,
    )
}
