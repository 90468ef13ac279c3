/*
 * Three visibility choices; the enum attaches no behavior to them.
 */
package app.ui;

public enum VisibilityMode {
    ALWAYS,
    ADAPTIVE,
    NEVER
}
