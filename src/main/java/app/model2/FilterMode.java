/*
 * Selects whether a filter includes or excludes; it holds two constants.
 */
package app.model2;

public enum FilterMode {
    INCLUDE, EXCLUDE
}
