/*
 * Joins ScopeProvider and Kotlin's KProperty into one interface and adds no members.
 */
package app.units;

public interface CombinedScope extends ScopeProvider, kotlin.reflect.KProperty {}
