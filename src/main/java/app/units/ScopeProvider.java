package app.units;

import S6.l_2;

/**
 * Implementers must provide a lookup per receiver and the scope that owns them.
 */
public interface ScopeProvider extends Y6.i_2, l_2 {

    Object get(Object receiver);

    ScopeOwner owner();

    /**
     * The owner must satisfy both DensityScope and l_2.
     */
    public interface ScopeOwner extends DensityScope, l_2 {}
}
