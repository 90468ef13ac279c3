/*
 * Finds the line around a text offset: the start sits just after the previous newline, and the end
 * at the next newline or the text end. The two are packed as a Compose TextRange. For "ab\ncd",
 * offset 4 gives start 3 and end 5.
 */
package app.text;

import androidx.compose.ui.text.TextRangeKt;

public abstract class TextLines {
    public static final int lineEnd(CharSequence charSequence, int i) {
        int lengthN = charSequence.length();
        for (int i2 = i; i2 < lengthN; i2++) {
            if (charSequence.charAt(i2) == '\n') {
                return i2;
            }
        }
        return charSequence.length();
    }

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
        return TextRangeKt.TextRange(lineStart(str, offset), lineEnd(str, offset));
    }
}
