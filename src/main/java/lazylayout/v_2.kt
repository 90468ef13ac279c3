@file:JvmName("v_2")
@file:OptIn(ExperimentalFoundationApi::class)

package lazylayout

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

// Shrunk name of androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope: the member that
// Java code calls and cannot reach by its mangled name.

/** LazyLayoutMeasureScope.measure(index, constraints), the constraints as their packed Long. */
fun j0(scope: LazyLayoutMeasureScope, index: Int, constraints: Long): List<Placeable> =
    scope.measure(index, Constraints(constraints))
