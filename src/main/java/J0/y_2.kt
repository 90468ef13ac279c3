@file:JvmName("y_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package J0

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified

// androidx.compose.ui.unit.TextUnitKt.isUnspecified, whose JVM name is mangled because it takes
// the value class TextUnit, which Java sees as a Long.

fun g(textUnit: Long): Boolean = TextUnit(textUnit).isUnspecified
