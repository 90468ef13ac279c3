package lazylayout

import androidx.compose.ui.semantics.CollectionInfo

/**
 * The scroll state of a lazy layout as lazyLayoutSemantics reads and drives it: the position on the
 * scroll axis and its upper bound, the scroll actions, and the collection info it reports.
 */
interface ListScrollState {
    val value: Float

    val maxValue: Float

    suspend fun scrollBy(delta: Float)

    suspend fun scrollToItem(index: Int)

    val scrollableState: CollectionInfo
}
