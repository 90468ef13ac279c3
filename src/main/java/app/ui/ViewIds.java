/*
 * Holds four integer view id constants, referenced by name rather than value.
 */
package app.ui;

public abstract class ViewIds {
    public static final int fourthViewId = 2131362988;
    public static final int secondViewId = 2131362958;
    public static final int thirdViewId = 2131362959;
    public static final int firstViewId = 2131362957;
}
