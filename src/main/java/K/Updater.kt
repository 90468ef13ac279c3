@file:JvmName("Updater")

package K

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

// androidx.compose.runtime.Updater, a value class: the members that Java code calls and cannot
// reach by their mangled names.

/** Updater(composer) */
@JvmName("a")
fun <T> a(composer: Composer): Updater<T> = Updater(composer)

/** Updater.set(value, block) */
@JvmName("b")
fun <T, V> b(updater: Updater<T>, value: V, block: T.(V) -> Unit) = updater.set(value, block)
