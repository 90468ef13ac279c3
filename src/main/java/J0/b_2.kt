@file:JvmName("b_2")

package J0

import androidx.compose.ui.unit.Constraints

// Shrunk name of androidx.compose.ui.unit.Constraints: the members that Java code calls and
// cannot reach by their mangled names.

/** Constraints.maxHeight */
@JvmName("m")
fun m(constraints: Constraints): Int = constraints.maxHeight

/** Constraints.maxWidth */
@JvmName("n")
fun n(constraints: Constraints): Int = constraints.maxWidth
