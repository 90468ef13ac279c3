/*
 * Measures list items one index at a time. The constructor turns the incoming packed value into
 * one per-item constraint value. measureItem takes the provider's key and content type for an
 * index, measures it through v_2.j0 under that constraint, and passes the resulting placeables to
 * the subclass's createMeasuredItem to wrap. getLayoutInfo exposes the provider's own key-to-index
 * map.
 */
package app.lazy;

import java.util.List;

import J0.b_2;
import J0.c_2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.compose.foundation.lazy.LazyListItemProvider;
import androidx.compose.foundation.lazy.LazyListMeasuredItem;
import androidx.compose.foundation.lazy.layout.LazyLayoutKeyIndexMap;
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScope;
import lazylayout.v_2;

public abstract class LazyItemFactory {

    private final LazyListItemProvider itemsProvider;
    private final LazyLayoutMeasureScope density;
    /**
     * Computed once in the constructor and shared by every measureItem call.
     */
    private final long constraints;

    // The marker argument is ignored
    public LazyItemFactory(long pointer, boolean isVertical, LazyListItemProvider provider, LazyLayoutMeasureScope layoutMeasurer, DefaultConstructorMarker marker) {
        this(pointer, isVertical, provider, layoutMeasurer);
    }

    // 构造函数
    private LazyItemFactory(long pointer, boolean isVertical, LazyListItemProvider provider, LazyLayoutMeasureScope layoutMeasurer) {
        this.itemsProvider = provider;
        this.density = layoutMeasurer;
        // For a vertical list, the second argument is read from pointer with b_2.n and the fourth
        // is Integer.MAX_VALUE; for a horizontal list, the second is Integer.MAX_VALUE and the
        // fourth comes from b_2.m, so exactly one of the two is taken from pointer.
        long createdConstraints = c_2.b(
                0,
                isVertical ? b_2.n(pointer) : Integer.MAX_VALUE,
                0,
                !isVertical ? b_2.m(pointer) : Integer.MAX_VALUE,
                5,
                null
        );
        this.constraints = createdConstraints;
    }

    /**
     * i must be a valid index for itemsProvider; the key, the content type and the placeables all
     * come from that same index.
     */
    public final LazyListMeasuredItem measureItem(int i) {
        Object key = itemsProvider.getKey(i);
        Object contentType = itemsProvider.getContentType(i);
        List measured = v_2.j0(density, i, constraints);
        return createMeasuredItem(i, key, contentType, measured);
    }

    // 抽象方法，供子类实现
    public abstract LazyListMeasuredItem createMeasuredItem(
            int index,
            Object key,
            Object contentType,
            List placeables
    );

    // 获取当前约束
    public final long getConstraints() {
        return constraints;
    }

    // 通过 getter 获取 layoutInfo
    public final LazyLayoutKeyIndexMap getLayoutInfo() {
        // Comes straight from the provider, not from a separate measure result.
        return itemsProvider.getKeyIndexMap();
    }
}
