package app.units;

import kotlin.jvm.functions.Function1;

/**
 * Implementers must provide a lookup per receiver and the scope that owns them.
 */
public interface ScopeProvider extends kotlin.reflect.KProperty, Function1 {

    Object get(Object receiver);

    ScopeOwner owner();

    /**
     * The owner must satisfy both DensityScope and Function1.
     */
    public interface ScopeOwner extends DensityScope, Function1 {}
}
