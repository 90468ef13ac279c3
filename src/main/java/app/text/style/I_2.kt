@file:JvmName("I_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text.style

import androidx.compose.ui.text.resolveTextDirection
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection

// androidx.compose.ui.text.TextStyleKt.resolveTextDirection, which is internal there and takes and
// returns the value class TextDirection, which Java sees as an Int.

fun e(layoutDirection: LayoutDirection, textDirection: Int): Int =
    resolveTextDirection(layoutDirection, TextDirection(textDirection)).value
