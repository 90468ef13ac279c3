/*
 * Abstract main-thread coroutine dispatcher that also supports Delay; subclasses supply i0(),
 * which returns another d_2.
 */
package c7;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class d_2 extends MainCoroutineDispatcher implements Delay {

    public d_2(DefaultConstructorMarker marker) {
        this();
    }

    private d_2() {
    }

    public abstract d_2 i0();
}
