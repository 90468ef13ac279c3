package c7;

import T6.j_2;

import b7.S_2;
import b7.z0_2;

public abstract class d_2 extends z0_2 implements S_2 {

    /**
     * The marker argument is ignored.
     */
    public d_2(j_2 marker) {
        this();
    }

    private d_2() {
    }

    public abstract d_2 i0();
}
