package app.compose;

import S6.l_2;

import r0.q_2;
import r0.r_2;

public final class DrawNode extends W.j_2.c_2 implements r_2 {

    private l_2 callback;

    public DrawNode(l_2 callback) {
        this.callback = callback;
    }

    @Override
    public void e0() {
        q_2.a(this);
    }

    @Override
    public void p(e0.c_2 scope) {
        // The callback runs before scope.h1(); keep that order.
        callback.j(scope);
        scope.h1();
    }

    public final void setCallback(l_2 callback) {
        this.callback = callback;
    }
}
