/*
 * Applies default-argument bits for item, then calls it on the given callbacks.
 */
package app.lazy;

import kotlin.jvm.functions.Function3;

public abstract class SuperCallDefaults {

    public static void callWithDefaults(LazyLayoutCallbacks thisObj, Object first, Object second,
                                        Function3 position, int mask, Object marker) {
        // Bit 1 nulls first and bit 2 nulls second; mask 3 nulls both, and mask 0 keeps the
        // caller's values.
        if ((mask & 1) != 0) first = null;
        if ((mask & 2) != 0) second = null;

        // Any non-null marker throws before item is called.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: item");
        }

        // 调用默认为 null 的替代方法
        thisObj.item(first, second, position);
    }
}
