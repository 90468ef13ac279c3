/*
 * Keeps a list's scroll position as two snapshot int states: the first visible item index and the
 * offset into that item. It also keeps the key of the item last measured first, and a
 * nearest-range state that follows the index. A measure pass reports back through
 * updateFromMeasureResult, and snapTo jumps to an explicit position and forgets the key.
 * findIndexForKey later re-resolves the index from that key when items move. Indexes and offsets
 * must be non-negative, and negative values throw.
 */
package app.lazy;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.foundation.lazy.LazyListItemProvider;
import androidx.compose.foundation.lazy.LazyListMeasureResult;
import androidx.compose.foundation.lazy.LazyListMeasuredItem;
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProviderKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutNearestRangeState;

public final class LazyListScrollPosition {
    private final MutableIntState firstIndexState;
    private final MutableIntState scrollOffsetState;

    /**
     * Key of the first visible item from the latest measure result; null after snapTo or when that
     * result had no first visible item.
     */
    private Object lastAnchorKey;
    /**
     * Set by the first measure result that has visible items and never cleared, so later results
     * update the position even when they come back empty.
     */
    private boolean hasScrolledOnce;
    private final LazyLayoutNearestRangeState prefetchState;

    public LazyListScrollPosition(int initialFirstIndex, int initialScrollOffset) {
        this.firstIndexState = SnapshotIntStateKt.mutableIntStateOf(initialFirstIndex);
        this.scrollOffsetState = SnapshotIntStateKt.mutableIntStateOf(initialScrollOffset);

        this.prefetchState = new LazyLayoutNearestRangeState(initialFirstIndex, 30, 100);
    }

    public final LazyLayoutNearestRangeState getPrefetchState() {
        return this.prefetchState;
    }

    public final int getFirstIndex() {
        return this.firstIndexState.getIntValue();
    }

    public final int getScrollOffset() {
        return this.scrollOffsetState.getIntValue();
    }

    private void applyScrollOffset(int offset) {
        this.scrollOffsetState.setIntValue(offset);
    }

    private void updateScrollPosition(int index, int offset) {
        // The int is widened to float for the comparison; any negative index, such as -1, throws
        // before either state is touched.
        if (!(index >= 0.0F)) {
            throw new IllegalArgumentException(("Index should be non-negative (" + index + ")").toString());
        } else {
            // The index state and the nearest-range state are moved together so they stay on the
            // same index.
            this.updateFirstIndex(index);
            this.prefetchState.update(index);
            this.applyScrollOffset(offset);
        }
    }

    public final void updateFirstIndex(int index) {
        this.firstIndexState.setIntValue(index);
    }

    public final void snapTo(int firstIndex, int scrollOffset) {
        this.updateScrollPosition(firstIndex, scrollOffset);
        this.lastAnchorKey = null;
    }

    public final void updateFromMeasureResult(LazyListMeasureResult measureResult) {
        LazyListMeasuredItem firstVisibleItem = measureResult.getFirstVisibleItem();
        this.lastAnchorKey = firstVisibleItem != null ? firstVisibleItem.getKey() : null;

        // Before any visible items have been seen, an empty result leaves the position alone; for
        // example, a first measure with zero items keeps the initialFirstIndex and
        // initialScrollOffset given to the constructor.
        if (this.hasScrolledOnce || measureResult.getVisibleItemsInfo().size() > 0) {
            this.hasScrolledOnce = true;
            int scrollOffset = measureResult.getFirstVisibleItemScrollOffset();
            if (!(scrollOffset >= 0.0F)) {
                throw new IllegalStateException(("scrollOffset should be non-negative (" + scrollOffset + ")").toString());
            } else {
                LazyListMeasuredItem firstItem = measureResult.getFirstVisibleItem();
                // Once hasScrolledOnce is true, a result with no first visible item resets the
                // index to 0 and keeps the reported offset.
                int index = firstItem != null ? firstItem.getIndex() : 0;
                this.updateScrollPosition(index, scrollOffset);
            }
        }
    }

    public final void updateScrollOffset(int scrollOffset) {
        if (!(scrollOffset >= 0.0F)) {
            throw new IllegalStateException(("scrollOffset should be non-negative (" + scrollOffset + ")").toString());
        } else {
            this.applyScrollOffset(scrollOffset);
        }
    }

    public final int findIndexForKey(LazyListItemProvider itemsProvider, int indexFallback) {
        // Looks up lastAnchorKey in itemsProvider with indexFallback as the fallback; the scroll
        // offset is left untouched.
        int updatedIndex = LazyLayoutItemProviderKt.findIndexByKey(itemsProvider, this.lastAnchorKey, indexFallback);
        // State is written only when the lookup moved the index: fallback 5 resolving to 7 sets
        // both the first index and the range to 7, and a match changes nothing.
        if (indexFallback != updatedIndex) {
            this.updateFirstIndex(updatedIndex);
            this.prefetchState.update(updatedIndex);
        }
        return updatedIndex;
    }
}
