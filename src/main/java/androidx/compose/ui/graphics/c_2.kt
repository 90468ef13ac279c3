@file:JvmName("c_2")

package androidx.compose.ui.graphics

import androidx.compose.ui.Modifier

// Shrunk name of androidx.compose.ui.graphics.GraphicsLayerModifierKt: the member that Java code
// calls and cannot reach by its mangled, synthetic name.

/**
 * Modifier.graphicsLayer(scaleX, scaleY, alpha, translationX, translationY, shadowElevation,
 * rotationX, rotationY, rotationZ, cameraDistance, transformOrigin, shape, clip, renderEffect,
 * ambientShadowColor, spotShadowColor, compositingStrategy)$default: each bit of [mask] set, from
 * bit 0 for scaleX to bit 16 for compositingStrategy, means that parameter takes its default.
 * transformOrigin and the colours come packed as the Long values of their value classes.
 */
@JvmName("c")
fun c(
    modifier: Modifier, scaleX: Float, scaleY: Float, alpha: Float, translationX: Float, translationY: Float,
    shadowElevation: Float, rotationX: Float, rotationY: Float, rotationZ: Float, cameraDistance: Float,
    transformOrigin: Long, shape: Shape?, clip: Boolean, renderEffect: RenderEffect?, ambientShadowColor: Long,
    spotShadowColor: Long, compositingStrategy: Int, mask: Int, marker: Any?,
): Modifier {
    fun given(bit: Int) = mask and (1 shl bit) == 0
    return modifier.graphicsLayer(
        scaleX = if (given(0)) scaleX else 1f,
        scaleY = if (given(1)) scaleY else 1f,
        alpha = if (given(2)) alpha else 1f,
        translationX = if (given(3)) translationX else 0f,
        translationY = if (given(4)) translationY else 0f,
        shadowElevation = if (given(5)) shadowElevation else 0f,
        rotationX = if (given(6)) rotationX else 0f,
        rotationY = if (given(7)) rotationY else 0f,
        rotationZ = if (given(8)) rotationZ else 0f,
        cameraDistance = if (given(9)) cameraDistance else DefaultCameraDistance,
        transformOrigin = if (given(10)) {
            TransformOrigin(Float.fromBits((transformOrigin shr 32).toInt()), Float.fromBits(transformOrigin.toInt()))
        } else {
            TransformOrigin.Center
        },
        shape = if (given(11)) shape!! else RectangleShape,
        clip = if (given(12)) clip else false,
        renderEffect = if (given(13)) renderEffect else null,
        ambientShadowColor = if (given(14)) Color(ambientShadowColor.toULong()) else DefaultShadowColor,
        spotShadowColor = if (given(15)) Color(spotShadowColor.toULong()) else DefaultShadowColor,
        compositingStrategy = if (!given(16)) CompositingStrategy.Auto else when (compositingStrategy) {
            1 -> CompositingStrategy.Offscreen
            2 -> CompositingStrategy.ModulateAlpha
            else -> CompositingStrategy.Auto
        },
    )
}
