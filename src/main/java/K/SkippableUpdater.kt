@file:JvmName("SkippableUpdater")

package K

import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater

// androidx.compose.runtime.SkippableUpdater, a value class: the members that Java code calls and
// cannot reach by their mangled names.

/** The boxed SkippableUpdater, as a materializer lambda takes it. */
@JvmName("a")
fun <T> a(updater: SkippableUpdater<T>): Any = updater

/** SkippableUpdater(composer) */
@JvmName("b")
fun <T> b(composer: Composer): SkippableUpdater<T> = SkippableUpdater(composer)
