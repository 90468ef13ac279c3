package app.units;

/**
 * Marker interface that joins two parent types and declares no members of its own.
 */
public interface DensityScope extends Y6.a_2, F6.g_2 {}
