/*
 * Declares item, which SuperCallDefaults calls after applying default-argument bits, and measure,
 * which takes an index and three functions.
 */
package app.lazy;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public interface LazyLayoutCallbacks {
    void item(Object itemObject, Object placeableObject, Function3 callback);

    void measure(int index, Function1 measureIndexCallback, Function1 measureSpecCallback, Function4 measureCallback);
}
