@file:JvmName("m_2")

package J0

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.FontScaling
import androidx.compose.ui.unit.TextUnit

// Shrunk name of the default conversions of androidx.compose.ui.unit.FontScaling, which Java
// cannot call by their mangled names.

/** TextUnit.toDp() */
@JvmName("a")
fun a(fontScaling: FontScaling, value: TextUnit): Dp = with(fontScaling) { value.toDp() }

/** Dp.toSp() */
@JvmName("b")
fun b(fontScaling: FontScaling, value: Dp): TextUnit = with(fontScaling) { value.toSp() }
