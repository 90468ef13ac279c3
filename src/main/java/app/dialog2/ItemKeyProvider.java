/*
 * Maps a lazy-list index to a value for LazyListScope.items, where DialogMultiSelect passes it in
 * the content-type position.
 */
package app.dialog2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ItemKeyProvider extends Lambda implements Function1 {
    final List items;

    public ItemKeyProvider(List items) {
        super(1);
        this.items = items;
    }

    /**
     * Returns null for every valid index. The get call still throws for an index outside the list.
     */
    public final Object itemAt(int index) {
        this.items.get(index);
        return null;
    }

    @Override
    public Object invoke(Object o) {
        return itemAt(((Number) o).intValue());
    }
}
