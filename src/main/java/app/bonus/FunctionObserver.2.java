package app.bonus;

import F6.g_2;

import S6.l_2;

import T6.m_2;
import T6.s_2;

import androidx.lifecycle.Observer;

final class FunctionObserver
        implements Observer,
        m_2 {

    private final l_2 function;

    FunctionObserver(l_2 function) {
        s_2.f(function, "function");
        this.function = function;
    }

    @Override
    public final g_2 a() {
        return function;
    }

    @Override
    public final void onChanged(Object value) {
        function.j(value);
    }

    /**
     * Equality and hash follow the wrapped function, so two wrappers of the same function are
     * equal. The other object must be both an Observer and m_2.
     */
    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Observer) || !(other instanceof m_2)) {
            return false;
        }
        return s_2.a(
                a(),
                ((m_2) other).a()
        );
    }

    @Override
    public final int hashCode() {
        return a().hashCode();
    }
}
