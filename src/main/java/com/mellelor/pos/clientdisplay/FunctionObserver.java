package com.mellelor.pos.clientdisplay;

import F6.g_2;

import S6.l_2;

import T6.m_2;
import T6.s_2;

import androidx.lifecycle.Observer;

/**
 * Adapts a function to a LiveData Observer. equals and hashCode delegate to the wrapped function,
 * so a new wrapper around the same function matches an existing one.
 */
final class FunctionObserver implements Observer, m_2 {
    private final l_2 function;

    FunctionObserver(l_2 function) {
        s_2.f(function, "function");
        this.function = function;
    }

    @Override
    public final g_2 a() {
        return this.function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.j(value);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Observer && other instanceof m_2 ? s_2.a(this.a(), ((m_2)other).a()) : false;
    }

    @Override
    public final int hashCode() {
        return this.a().hashCode();
    }
}
