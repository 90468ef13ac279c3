/*
 * Extends l2.d_2 with the device a receipt goes to and a growing array of text lines.
 */
package app.print;

public class ReceiptBuilder extends l2.d_2 {

    private String[] lines = new String[0];
    private n2.a_2 device;

    public ReceiptBuilder(n2.a_2 device, int s, float v, int i) {
        super(s, v, i);
        this.device = device;
    }

    public ReceiptBuilder appendLine(String l) {
        // Each append copies into a new array one longer, so an array fetched earlier through
        // getLines keeps its old contents.
        String[] newLines = new String[lines.length + 1];
        System.arraycopy(lines, 0, newLines, 0, lines.length);
        newLines[lines.length] = l;
        lines = newLines;
        return this;
    }

    public n2.a_2 getDevice() {
        return device;
    }

    public String[] getLines() {
        return lines;
    }

    public ReceiptBuilder setLines(String[] lines) {
        this.lines = lines;
        return this;
    }
}
