@file:JvmName("B_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text.style

import androidx.compose.ui.text.lerpDiscrete
import androidx.compose.ui.text.lerpTextUnitInheritable
import androidx.compose.ui.unit.TextUnit

// The interpolation helpers of androidx.compose.ui.text.SpanStyleKt that TextStyleKt calls; they
// are internal there, and the TextUnit one has a mangled JVM name.

fun <T> d(start: T, stop: T, fraction: Float): T = lerpDiscrete(start, stop, fraction)

fun f(start: Long, stop: Long, fraction: Float): Long =
    lerpTextUnitInheritable(TextUnit(start), TextUnit(stop), fraction).packedValue
