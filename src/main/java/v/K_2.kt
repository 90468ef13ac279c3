@file:JvmName("K_2")

package v

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier

// Shrunk name of the static helpers of androidx.compose.foundation.layout.RowScope that Java code
// calls and cannot reach by their synthetic names.

/** RowScope.weight$default: bit 1 of [mask] set means fill = true. */
@JvmName("a")
fun a(scope: RowScope, modifier: Modifier, weight: Float, fill: Boolean, mask: Int, marker: Any?): Modifier =
    with(scope) { modifier.weight(weight, if (mask and 2 != 0) true else fill) }
