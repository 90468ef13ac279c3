package app.lazy;

import S6.l_2;
import S6.q_2;
import S6.r_2;

/**
 * Per-item callbacks. SuperCallDefaults forwards defaulted calls to item.
 */
public interface LazyLayoutCallbacks {
    void item(Object itemObject, Object placeableObject, q_2 callback);

    void measure(int index, l_2 measureIndexCallback, l_2 measureSpecCallback, r_2 measureCallback);
}
