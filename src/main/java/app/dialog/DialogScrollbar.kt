@file:JvmName("DialogScrollbarModifiers")

package app.dialog

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// The members of DialogScrollbarKt in the form Kotlin code calls them: as Modifier extensions and
// a Dp value. Each one forwards to the Java member.

/** The end padding that leaves room for the scrollbar, DialogScrollbarKt.getThumbWidth(). */
val dialogScrollbarPadding: Dp
    get() = Dp(DialogScrollbarKt.getThumbWidth())

/** DialogScrollbarKt.dialogScrollbar */
@Composable
fun Modifier.dialogScrollbar(state: ScrollState): Modifier =
    DialogScrollbarKt.dialogScrollbar(this, state, currentComposer, 0)

/** DialogScrollbarKt.lazyListDialogScrollbar */
@Composable
fun Modifier.lazyListDialogScrollbar(state: LazyListState): Modifier =
    DialogScrollbarKt.lazyListDialogScrollbar(this, state, currentComposer, 0)
