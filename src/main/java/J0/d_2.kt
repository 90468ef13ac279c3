@file:JvmName("d_2")

package J0

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit

// Shrunk name of the default conversions of androidx.compose.ui.unit.Density, which Java cannot
// call by their mangled names. Each one runs the Density's own conversion.

/** TextUnit.roundToPx() */
@JvmName("a")
fun a(density: Density, value: TextUnit): Int = with(density) { value.roundToPx() }

/** Dp.roundToPx() */
@JvmName("b")
fun b(density: Density, value: Dp): Int = with(density) { value.roundToPx() }

/** Float.toDp() */
@JvmName("c")
fun c(density: Density, value: Float): Dp = with(density) { value.toDp() }

/** Int.toDp() */
@JvmName("d")
fun d(density: Density, value: Int): Dp = with(density) { value.toDp() }

/** Size.toDpSize() */
@JvmName("e")
fun e(density: Density, value: Size): DpSize = with(density) { value.toDpSize() }

/** TextUnit.toPx() */
@JvmName("f")
fun f(density: Density, value: TextUnit): Float = with(density) { value.toPx() }

/** Dp.toPx() */
@JvmName("g")
fun g(density: Density, value: Dp): Float = with(density) { value.toPx() }

/** DpSize.toSize() */
@JvmName("h")
fun h(density: Density, value: DpSize): Size = with(density) { value.toSize() }

/** Float.toSp() */
@JvmName("i")
fun i(density: Density, value: Float): TextUnit = with(density) { value.toSp() }
