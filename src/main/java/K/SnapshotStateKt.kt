@file:JvmName("SnapshotStateKt")

package K

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.mutableStateOf

// androidx.compose.runtime.SnapshotStateKt: the members that Java code calls and cannot reach by
// their synthetic names.

/** mutableStateOf$default: bit 1 of [mask] set means the default policy. */
@JvmName("mutableStateOf\$default")
fun <T> mutableStateOfDefault(value: T, policy: SnapshotMutationPolicy<T>?, mask: Int, marker: Any?): MutableState<T> =
    if (mask and 2 != 0) mutableStateOf(value) else mutableStateOf(value, policy!!)
