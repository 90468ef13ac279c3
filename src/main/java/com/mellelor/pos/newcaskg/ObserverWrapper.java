/*
 * Adapts a Kotlin Function1 to a LiveData Observer so that a lambda can be passed to observe.
 * onChanged forwards each value to the function. equals and hashCode use that function, so two
 * wrappers around the same function count as the same observer.
 */
package com.mellelor.pos.newcaskg;

import kotlin.Function;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.Observer;

final class ObserverWrapper implements Observer<Object>, FunctionAdapter {

    private final Function1<Object, Unit> function;

    ObserverWrapper(Function1<Object, Unit> function) {
        this.function = function;
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return function;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Observer)) {
            return false;
        }
        if (!(other instanceof FunctionAdapter)) {
            return false;
        }
        return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
