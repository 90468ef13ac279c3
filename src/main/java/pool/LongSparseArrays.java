/*
 * Iterates the keys of a LongSparseArray by index, in the array's ascending key order.
 */
package pool;

import kotlin.collections.LongIterator;

import android.util.LongSparseArray;

public abstract class LongSparseArrays {
    public static final LongIterator keyIterator(final LongSparseArray array) {
        return new LongIterator() {
            private int index;

            @Override
            public long nextLong() {
                return array.keyAt(index++);
            }

            @Override
            public boolean hasNext() {
                // The size is read on every call, so removing entries during iteration shifts the
                // remaining keys under the index.
                return index < array.size();
            }
        };
    }
}
