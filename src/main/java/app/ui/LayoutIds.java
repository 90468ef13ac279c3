/*
 * Holds one integer layout id constant, referenced by name.
 */
package app.ui;

public abstract class LayoutIds {
    public static final int dialogLayout = 2130969391;
}
