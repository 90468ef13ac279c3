package app.viewmodel;

import R6.JvmClassMappingKt;

import S6.Function1;

import T6.Intrinsics;

import Y6.KClass;

import androidx.lifecycle.O_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builder that collects [Initializer]s and creates the factory that uses them.
 */
public final class InitializerBuilder {
    /**
     * Keeps registration order, which matters because the factory lets the last entry for a class
     * win.
     */
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        Intrinsics.f(clazz, "clazz");
        Intrinsics.f(initializer, "initializer");
        // The factory matches requests by equality on this Class.
        this.initializers.add(new Initializer(JvmClassMappingKt.a(clazz), initializer));
    }

    public final O_2.b_2 build() {
        List initializerList = this.initializers;
        Initializer[] initializerArr = new Initializer[initializerList.size()];
        Object[] objArrToArray = ((Collection) initializerList).toArray(initializerArr);
        // Builds a fresh array, so later addInitializer calls do not change a factory already
        // built.
        return new InitializerFactory((Initializer[]) Arrays.copyOf((Initializer[]) objArrToArray, objArrToArray.length));
    }
}
