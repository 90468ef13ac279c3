/*
 * Combines Kotlin's KCallable and Function into one interface with no members of its own.
 */
package app.units;

public interface DensityScope extends kotlin.reflect.KCallable, kotlin.Function {}
