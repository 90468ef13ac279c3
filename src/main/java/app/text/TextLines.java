package app.text;

import x0.G_2;

public abstract class TextLines {
    /**
     * Returns the index of the first '\n' at or after i, or the length if none follows; the
     * newline is not part of the line.
     */
    public static final int lineEnd(CharSequence charSequence, int i) {
        int lengthN = charSequence.length();
        for (int i2 = i; i2 < lengthN; i2++) {
            if (charSequence.charAt(i2) == '\n') {
                return i2;
            }
        }
        return charSequence.length();
    }

    /**
     * Returns the index just after the nearest '\n' before i, or 0.
     */
    public static final int lineStart(CharSequence charSequence, int i) {
        while (i > 0) {
            if (charSequence.charAt(i - 1) == '\n') {
                return i;
            }
            i--;
        }
        return 0;
    }

    public static final long lineRange(CharSequence str, int offset) {
        return G_2.b(lineStart(str, offset), lineEnd(str, offset));
    }
}
