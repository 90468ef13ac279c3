/*
 * Maps three alignment choices to an integer gravity and a slot number. Because rtlLayout is fixed
 * at true, START and END always return the relative values.
 */
package app.ui;

public enum Alignment {
    START,
    CENTER,
    END;

    // When true, relative START/END gravity values are used instead of LEFT/RIGHT
    private static final boolean rtlLayout = true;

    public int getGravity() {
        switch (this) {
            case CENTER:
                return 1;
            case END:
                return rtlLayout ? 8388613 : 5;
            case START:
                return rtlLayout ? 8388611 : 3;
            default:
                throw new IllegalStateException("Invalid gravity constant");
        }
    }

    public int getSlot() {
        switch (this) {
            case CENTER:
                return 4;
            case END:
                return 6;
            // The default branch covers START, which gives slot 5.
            default:
                return 5;
        }
    }
}
