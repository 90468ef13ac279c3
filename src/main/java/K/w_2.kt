@file:JvmName("w_2")

package K

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.compositionLocalOf

// Shrunk name of androidx.compose.runtime.CompositionLocalKt: the members that Java code calls
// here and cannot reach by their own (synthetic $default) names.

/** compositionLocalOf$default: bit 0 of [mask] set means the default policy. */
fun <T> d(policy: SnapshotMutationPolicy<T>?, defaultFactory: () -> T, mask: Int, marker: Any?): ProvidableCompositionLocal<T> =
    if (mask and 1 != 0) compositionLocalOf(defaultFactory = defaultFactory) else compositionLocalOf(policy!!, defaultFactory)
