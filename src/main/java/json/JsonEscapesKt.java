/*
 * Builds lookup tables for escaping JSON strings and writes quoted, escaped text. The static
 * initializer fills escapeStrings with the replacement text for each character below 93 that needs
 * escaping. It fills escapeMarkers with one byte per character: 1 for control characters,
 * otherwise the letter that follows the backslash. printQuoted reads escapeStrings while scanning
 * a value. toBooleanStrictOrNull parses true or false without regard to case.
 */
package json;

import kotlin.jvm.internal.Intrinsics;

public abstract class JsonEscapesKt {
    private static final byte[] escapeMarkers;
    private static final String[] escapeStrings;

    public static final void printQuoted(StringBuilder $this$printQuoted, String value) {
        Intrinsics.checkNotNullParameter($this$printQuoted, "<this>");
        Intrinsics.checkNotNullParameter(value, "value");
        $this$printQuoted.append('"');
        int lastPos = 0;
        int length = value.length();

        for (int i = 0; i < length; ++i) {
            char ch = value.charAt(i);
            String[] escapes = getEscapeStrings();
            // Characters at index 93 or above have no table entry and are copied as they are.
            // Before each replacement, the plain text since the last escape is flushed.
            if (ch < escapes.length && escapes[ch] != null) {
                $this$printQuoted.append(value, lastPos, i);
                $this$printQuoted.append(escapes[ch]);
                lastPos = i + 1;
            }
        }

        // A lastPos of 0 means no escape was written, so the whole value is appended in one call.
        // Otherwise only the tail after the last escape is still pending.
        if (lastPos != 0) {
            $this$printQuoted.append(value, lastPos, value.length());
        } else {
            $this$printQuoted.append(value);
        }

        $this$printQuoted.append('"');
    }

    public static final Boolean toBooleanStrictOrNull(String $this$toBooleanStrictOrNull) {
        Intrinsics.checkNotNullParameter($this$toBooleanStrictOrNull, "<this>");
        // The comparison ignores case, so "TRUE" and "False" both parse. Any other text gives
        // null.
        return kotlin.text.StringsKt.equals($this$toBooleanStrictOrNull, "true", true) ? Boolean.TRUE : (kotlin.text.StringsKt.equals($this$toBooleanStrictOrNull, "false", true) ? Boolean.FALSE : null);
    }

    private static final char hexDigit(int idx) {
        // Keeps the low four bits and maps 0–9 to '0'–'9' and 10–15 to 'a'–'f'. For example, 10 +
        // 87 = 97, which is 'a'.
        int d = idx & 15;
        return d < 10 ? (char) (d + 48) : (char) (d + 87);
    }

    public static final byte[] getEscapeMarkers() {
        return escapeMarkers;
    }

    public static final String[] getEscapeStrings() {
        return escapeStrings;
    }

    static {
        String[] strings = new String[93];

        for (int idx = 0; idx < 32; ++idx) {
            strings[idx] = "\\u" + hexDigit(idx >> 12) + hexDigit(idx >> 8) + hexDigit(idx >> 4) + hexDigit(idx);
        }

        strings[34] = "\\\"";
        strings[92] = "\\\\";
        strings[9] = "\\t";
        strings[8] = "\\b";
        strings[10] = "\\n";
        strings[13] = "\\r";
        strings[12] = "\\f";
        escapeStrings = strings;
        byte[] markers = new byte[93];

        for (int idx = 0; idx < 32; ++idx) {
            markers[idx] = (byte) 1;
        }

        // Characters with short escapes store the ASCII code of the letter after the backslash,
        // such as 116 ('t') at index 9. The quote and backslash store their own codes.
        markers[34] = (byte) 34;
        markers[92] = (byte) 92;
        markers[9] = (byte) 116;
        markers[8] = (byte) 98;
        markers[10] = (byte) 110;
        markers[13] = (byte) 114;
        markers[12] = (byte) 102;
        escapeMarkers = markers;
    }
}
