/*
 * Builds the semantics modifier that exposes a lazy layout's scrolling to accessibility services.
 * One remembered block captures the item provider, scroll state and options into lambdas for key
 * lookup, axis range, scroll-by and scroll-to-index. It attaches them in a single semantics node.
 * Scroll actions launch in the composition's coroutine scope so they outlive the synchronous
 * accessibility call. When user scrolling is disabled, both actions are left out entirely.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package lazylayout

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider as LazyItemProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.launch
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.horizontalScrollAxisRange
import androidx.compose.ui.semantics.indexForKey
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.scrollBy
import androidx.compose.ui.semantics.scrollToIndex
import androidx.compose.ui.semantics.verticalScrollAxisRange

@Composable
internal fun Modifier.lazyLayoutSemantics(
    itemProvider: () -> LazyItemProvider,
    state: ListScrollState,
    orientation: Orientation,
    userScrollEnabled: Boolean,
    reverseScrolling: Boolean,
): Modifier {
    val coroutineScope = rememberCoroutineScope()
    val isVertical = orientation == Orientation.Vertical
    // Rebuilt only when one of these inputs changes. The lambdas inside call itemProvider() on
    // each use, so they see the current items without rebuilding.
    val semanticState = remember(
        itemProvider,
        state,
        orientation,
        userScrollEnabled,
        reverseScrolling,
    ) {
        // Linear scan over every index comparing keys with ==, so the cost grows with itemCount.
        // It returns -1 when no key matches or when the list is empty.
        val indexForKey: (Any) -> Int = { needle ->
            val itemProviderLocal = itemProvider()
            var result = -1
            for (index in 0 until itemProviderLocal.itemCount) {
                val key = itemProviderLocal.getKey(index)
                if (key == needle) {
                    result = index
                    break
                }
            }
            result
        }
        // Value and max are read through lambdas, so the node reports the current scroll offset
        // each time it is queried rather than a snapshot.
        val scrollAxisRange = ScrollAxisRange(
            value = { state.value },
            maxValue = { state.maxValue },
            reverseScrolling = reverseScrolling,
        )
        // Uses only the delta on the layout's own axis; for a horizontal list, scrollBy(0f, 40f)
        // scrolls by 0. It returns true at once, before the launched scroll runs.
        val scrollByAction: ((x: Float, y: Float) -> Boolean)? = if (userScrollEnabled) {
            { x, y ->
                coroutineScope.launch {
                    if (isVertical) {
                        state.scrollBy(y)
                    } else {
                        state.scrollBy(x)
                    }
                }
                true
            }
        } else {
            null
        }

        val scrollToIndexAction: ((Int) -> Boolean)? = if (userScrollEnabled) {
            { index ->
                val itemProviderLocal = itemProvider()
                // Throws IllegalArgumentException for a bad index; with itemCount 5, index 5 or -1
                // fails before any coroutine is launched.
                require(index in 0 until itemProviderLocal.itemCount) {
                    "Can't scroll to index $index, it is out of " +
                            "bounds [0, ${itemProviderLocal.itemCount})"
                }
                coroutineScope.launch {
                    state.scrollToItem(index)
                }
                true
            }
        } else {
            null
        }
        val scrollableState = state.scrollableState
        Modifier.semantics {
            isTraversalGroup = true
            this.indexForKey(indexForKey)
            if (isVertical) {
                verticalScrollAxisRange = scrollAxisRange
            } else {
                horizontalScrollAxisRange = scrollAxisRange
            }
            if (scrollByAction != null) {
                scrollBy(null, scrollByAction)
            }
            if (scrollToIndexAction != null) {
                scrollToIndex(null, scrollToIndexAction)
            }
            // Reuses the state's scrollableState object as the collection info.
            collectionInfo = scrollableState
        }
    }
    return then(other = semanticState)
}
