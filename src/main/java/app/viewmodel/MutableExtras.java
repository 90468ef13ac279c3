/*
 * Extras container whose entries start as a copy of another container's entries and then change
 * through put. The no-argument constructor goes through the synthetic one, where bit 1 of the mask
 * selects EmptyExtras.INSTANCE as the source. Since entries are copied, later puts leave the
 * source container's map untouched. get returns null both for an absent key and for a key mapped
 * to null.
 */
package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * [Extras] implementation whose entries can be changed with [put].
 */
public final class MutableExtras extends ExtrasBase {

    public MutableExtras() {
        this(null, 1, null);
    }

    public MutableExtras(ExtrasBase initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        getEntries().putAll(initialExtras.getEntries());
    }

    public /* synthetic */ MutableExtras(ExtrasBase extrasBase, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? EmptyExtras.INSTANCE : extrasBase);
    }

    @Override // app.viewmodel.ExtrasBase
    public Object get(ExtrasKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return getEntries().get(key);
    }

    public final void put(ExtrasKey key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        getEntries().put(key, value);
    }
}
