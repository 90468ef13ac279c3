// Stand-in for the ESC/POS thermal printer library (shrunk packages l2, n2, o2, p2, q2; no registry
// serves it): prints its formatted text on a connection. Each line may start with [L], [C] or [R]
// (left, centre, right); <img>...</img> holds an image as q2.e_2 writes it; other text is printed
// as it is.
package l2;

import java.nio.charset.StandardCharsets;

import n2.a_2;
import p2.b_2;

public class TextPrinter {

    private static final byte[] RESET = {0x1B, 0x40};

    private final a_2 connection;
    private final d_2 size;

    public TextPrinter(a_2 connection, d_2 size) {
        this.connection = connection;
        this.size = size;
    }

    public d_2 getSize() {
        return size;
    }

    /** Connects when needed, prints the text and sends it. */
    public void print(String text) throws b_2 {
        connection.a();
        connection.write(RESET);
        String[] lines = text.split("\n", -1);
        // The text ends with a line break, which leaves nothing after it to print.
        int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
        for (int i = 0; i < count; i++) {
            printLine(lines[i]);
        }
        connection.send();
    }

    private void printLine(String line) {
        int align = 0;
        if (line.startsWith("[L]") || line.startsWith("[C]") || line.startsWith("[R]")) {
            align = "LCR".indexOf(line.charAt(1));
            line = line.substring(3);
        }
        connection.write(new byte[]{0x1B, 0x61, (byte) align});
        boolean textOnLine = false;
        int start = 0;
        while (start < line.length()) {
            int open = line.indexOf("<img>", start);
            int close = open < 0 ? -1 : line.indexOf("</img>", open);
            if (close < 0) {
                connection.write(line.substring(start).getBytes(StandardCharsets.UTF_8));
                textOnLine = true;
                break;
            }
            if (open > start) {
                connection.write(line.substring(start, open).getBytes(StandardCharsets.UTF_8));
                connection.write(new byte[]{0x0A});
            }
            connection.write(hexToBytes(line.substring(open + 5, close)));
            start = close + 6;
        }
        if (textOnLine || line.isEmpty()) {
            connection.write(new byte[]{0x0A});
        }
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
