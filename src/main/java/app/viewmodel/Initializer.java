package app.viewmodel;

import S6.Function1;

import T6.Intrinsics;

/**
 * Container for information about how to initialize a view model given a retrieved [Extras] information
 */
public final class Initializer {
    private final Class clazz;
    /**
     * InitializerFactory calls this with the Extras; only an N_2 result is accepted.
     */
    private final Function1 initializer;

    public Initializer(Class clazz, Function1 initializer) {
        Intrinsics.f(clazz, "clazz");
        Intrinsics.f(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
