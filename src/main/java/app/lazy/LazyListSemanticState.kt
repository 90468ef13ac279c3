package app.lazy

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.semantics.CollectionInfo
import lazylayout.ListScrollState

/**
 * The ListScrollState of a lazy list, which rememberLazyListSemanticState remembers for a
 * LazyListState. The position is counted in items: the first visible index plus its scroll offset
 * scaled far below one item, so that it grows with every pixel scrolled.
 */
class LazyListSemanticState private constructor(
    private val state: LazyListState,
    private val isVertical: Boolean,
) : ListScrollState {
    override val value: Float
        get() = state.firstVisibleItemIndex + state.firstVisibleItemScrollOffset / 100_000f

    /** One item past the position while the list can still scroll forward, else the position. */
    override val maxValue: Float
        get() = if (state.canScrollForward) value + 1f else value

    override suspend fun scrollBy(delta: Float) {
        state.animateScrollBy(delta)
    }

    override suspend fun scrollToItem(index: Int) {
        state.scrollToItem(index)
    }

    /** A single column for a vertical list, a single row for a horizontal one; -1 is an unknown count. */
    override val scrollableState: CollectionInfo
        get() = if (isVertical) CollectionInfo(rowCount = -1, columnCount = 1) else CollectionInfo(rowCount = 1, columnCount = -1)

    companion object {
        /** The second argument of rememberLazyListSemanticState says whether the list is vertical. */
        @JvmStatic
        fun create(state: LazyListState, isVertical: Boolean): ListScrollState = LazyListSemanticState(state, isVertical)
    }
}
