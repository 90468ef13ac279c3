@file:JvmName("w_2")

package app.lazy

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

// Shrunk name of the static helpers of androidx.compose.foundation.lazy.LazyListScope: the member
// that Java code calls and cannot reach by its synthetic name.

/** LazyListScope.item$default: bits 1 and 2 of [mask] leave key and contentType at null. */
@JvmName("a")
fun a(
    scope: LazyListScope,
    key: Any?,
    contentType: Any?,
    content: @Composable LazyItemScope.() -> Unit,
    mask: Int,
    marker: Any?,
) = scope.item(if (mask and 1 != 0) null else key, if (mask and 2 != 0) null else contentType, content)
