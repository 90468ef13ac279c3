package app.dialog2;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Lookup for every row index; each index maps to null.
 */
public final class ItemKeyLookup extends Lambda implements Function1 {
    final List $items;

    public ItemKeyLookup(List list) {
        super(1);
        this.$items = list;
    }

    // Items carry no content type; the lookup only reads the item at the index.
    public final Object itemKeyAt(int index) {
        // This still reads the list, so an index outside its range fails here.
        this.$items.get(index);
        return null;
    }

    @Override
    public Object invoke(Object p1) {
        return itemKeyAt(((Number) p1).intValue());
    }
}
