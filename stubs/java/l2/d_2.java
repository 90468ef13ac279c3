// Stand-in for the ESC/POS thermal printer library (shrunk packages l2, n2, o2, p2, q2; no registry
// serves it): the size of a printer's paper and print head.
package l2;

public class d_2 {

    private final int dpi;
    private final float widthMm;
    private final int charsPerLine;

    public d_2(int dpi, float widthMm, int charsPerLine) {
        this.dpi = dpi;
        this.widthMm = widthMm;
        this.charsPerLine = charsPerLine;
    }

    /** Dots per inch of the print head. */
    public int c() {
        return dpi;
    }

    /** Characters of the default font on one line. */
    public int d() {
        return charsPerLine;
    }

    /** Printable width in millimetres. */
    public float e() {
        return widthMm;
    }

    /** Printable width in dots. */
    public int getWidthPx() {
        return Math.round(widthMm * dpi / 25.4f);
    }
}
