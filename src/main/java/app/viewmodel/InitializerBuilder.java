/*
 * Collects class and function pairs and turns them into an InitializerFactory. addInitializer
 * stores the Java class of the given Kotlin class, which the factory compares with the requested
 * model class. build copies the list into an array in registration order, so later additions do
 * not reach an already built factory. When a class is registered twice, the factory ends on the
 * later entry.
 */
package app.viewmodel;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.KClass;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builder that collects [Initializer]s and creates the factory that uses them.
 */
public final class InitializerBuilder {
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializers.add(new Initializer(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        List initializerList = this.initializers;
        Initializer[] initializerArr = new Initializer[initializerList.size()];
        Object[] objArrToArray = ((Collection) initializerList).toArray(initializerArr);
        return new InitializerFactory((Initializer[]) Arrays.copyOf((Initializer[]) objArrToArray, objArrToArray.length));
    }
}
