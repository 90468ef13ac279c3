/*
 * Read side of an array-backed map whose entries sit in two parallel arrays: key hash codes in
 * ascending order, and a flat array of key-value pairs. Lookups binary-search the hash array, then
 * compare actual keys among neighbours sharing that hash. Equality, hashing and printing walk the
 * first size entries.
 */
package app.collections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import androidx.collection.internal.ContainerHelpersKt;

public final class SimpleArrayMap {
    /**
     * Hash code of each key, kept sorted so binary search works; a null key is found under hash 0.
     */
    private int[] keys;
    /**
     * Entry i keeps its key at slot 2i and its value at 2i+1, hence the doubled length.
     */
    private Object[] keyValues;
    private int size;

    public SimpleArrayMap(int i) {
        if (i == 0) {
            this.keys = ContainerHelpersKt.EMPTY_INTS;
            this.keyValues = ContainerHelpersKt.EMPTY_OBJECTS;
        } else {
            this.keys = new int[i];
            this.keyValues = new Object[i << 1];
        }
        this.size = 0;
    }

    public final boolean containsKey2(Object obj) {
        return indexOf(obj) >= 0;
    }

    public final Object get2(Object obj) {
        int iIndexOf = indexOf(obj);
        if (iIndexOf >= 0) {
            return this.keyValues[(iIndexOf << 1) + 1];
        }
        return null;
    }

    /**
     * Finds the entry whose key equals obj among those with hash i. The search may land anywhere
     * inside a run of equal hashes, so the code checks that slot, then scans forward, then
     * backward. A negative search result is returned as is. A miss inside a run returns ~i3, the
     * complement of the index just past the run. For hashes [3,5,5,9] and an absent key with hash
     * 5, i3 ends at 3 and the result is -4.
     */
    protected final int indexOf(Object obj, int i) {
        int i2 = this.size;
        if (i2 == 0) {
            return -1;
        }
        int iBinarySearch = ContainerHelpersKt.binarySearch(this.keys, i2, i);
        if (iBinarySearch < 0) {
            return iBinarySearch;
        }
        if (Intrinsics.areEqual(obj, this.keyValues[iBinarySearch << 1])) {
            return iBinarySearch;
        }
        int i3 = iBinarySearch + 1;
        while (i3 < i2 && this.keys[i3] == i) {
            if (Intrinsics.areEqual(obj, this.keyValues[i3 << 1])) {
                return i3;
            }
            i3++;
        }
        for (int i4 = iBinarySearch - 1; i4 >= 0 && this.keys[i4] == i; i4--) {
            if (Intrinsics.areEqual(obj, this.keyValues[i4 << 1])) {
                return i4;
            }
        }
        return ~i3;
    }

    public final int indexOf(Object obj) {
        return obj == null ? indexOfNull() : indexOf(obj, obj.hashCode());
    }

    /**
     * Same search as indexOf(Object, int), done for the null key with hash 0 and a reference check
     * for null in each key slot.
     */
    protected final int indexOfNull() {
        int i = this.size;
        if (i == 0) {
            return -1;
        }
        int iBinarySearch = ContainerHelpersKt.binarySearch(this.keys, i, 0);
        if (iBinarySearch < 0) {
            return iBinarySearch;
        }
        if (this.keyValues[iBinarySearch << 1] == null) {
            return iBinarySearch;
        }
        int i2 = iBinarySearch + 1;
        while (i2 < i && this.keys[i2] == 0) {
            if (this.keyValues[i2 << 1] == null) {
                return i2;
            }
            i2++;
        }
        for (int i3 = iBinarySearch - 1; i3 >= 0 && this.keys[i3] == 0; i3--) {
            if (this.keyValues[i3 << 1] == null) {
                return i3;
            }
        }
        return ~i2;
    }

    public final boolean isEmpty() {
        return this.size <= 0;
    }

    public final Object keyAt(int i) {
        return this.keyValues[i << 1];
    }

    public final Object valueAt(int i) {
        return this.keyValues[(i << 1) + 1];
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        try {
            // Another SimpleArrayMap or any java.util.Map is compared entry by entry: sizes must
            // match, then each value here must equal the other map's value for the same key.
            if (object instanceof SimpleArrayMap) {
                SimpleArrayMap map = (SimpleArrayMap) object;
                int i = this.size;
                if (i != map.size) {
                    return false;
                }
                for (int i2 = 0; i2 < i; i2++) {
                    Object objKeyAt = keyAt(i2);
                    Object objValueAt = valueAt(i2);
                    Object obj2 = map.get2(objKeyAt);
                    // A null lookup result means either null-mapped or absent, so a null value
                    // here also needs containsKey to hold.
                    if (objValueAt == null) {
                        if (obj2 != null || !map.containsKey2(objKeyAt)) {
                            return false;
                        }
                    } else if (!Intrinsics.areEqual(objValueAt, obj2)) {
                        return false;
                    }
                }
                return true;
            }
            if (!(object instanceof Map)) {
                return false;
            }
            if (this.size != ((Map) object).size()) {
                return false;
            }
            int i3 = this.size;
            for (int i4 = 0; i4 < i3; i4++) {
                Object objKeyAt2 = keyAt(i4);
                Object objValueAt2 = valueAt(i4);
                Object obj3 = ((Map) object).get(objKeyAt2);
                if (objValueAt2 == null) {
                    if (obj3 != null || !((Map) object).containsKey(objKeyAt2)) {
                        return false;
                    }
                } else if (!Intrinsics.areEqual(objValueAt2, obj3)) {
                    return false;
                }
            }
            return true;
        } catch (ClassCastException | NullPointerException unused) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int[] iArr = this.keys;
        Object[] objArr = this.keyValues;
        int i = this.size;
        int iHashCode = 0;
        int i2 = 1;
        for (int i3 = 0; i3 < i; i3++) {
            Object obj = objArr[i2];
            int i4 = iArr[i3];
            // Adds key hash XOR value hash for each entry, the per-entry rule java.util.Map uses;
            // i2 steps through the odd slots, which hold the values.
            iHashCode += (obj != null ? obj.hashCode() : 0) ^ i4;
            i2 += 2;
        }
        return iHashCode;
    }

    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        int i = this.size;
        for (int i2 = 0; i2 < i; i2++) {
            if (i2 > 0) {
                sb.append(", ");
            }
            Object objKeyAt = keyAt(i2);
            // A map stored inside itself prints as "(this Map)" instead of recursing forever into
            // its own toString.
            if (objKeyAt != this) {
                sb.append(objKeyAt);
            } else {
                sb.append("(this Map)");
            }
            sb.append('=');
            Object objValueAt = valueAt(i2);
            if (objValueAt != this) {
                sb.append(objValueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Kotlin default-argument constructor: bit 1 of the mask selects capacity 0.
     */
    public SimpleArrayMap(int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this((i2 & 1) != 0 ? 0 : i);
    }
}
