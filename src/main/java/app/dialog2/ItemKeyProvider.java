package app.dialog2;

import S6.l_2;

import T6.t_2;

import java.util.List;

public final class ItemKeyProvider extends t_2 implements l_2 {
    final List items;

    public ItemKeyProvider(List items) {
        super(1);
        this.items = items;
    }

    /**
     * Always returns null; items.get still throws for an index outside the list.
     */
    public final Object itemAt(int index) {
        this.items.get(index);
        return null;
    }

    @Override
    public Object j(Object o) {
        return itemAt(((Number) o).intValue());
    }
}
