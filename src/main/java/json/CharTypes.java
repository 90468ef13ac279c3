package json;

import kotlinx.serialization.json.internal.AbstractJsonLexerKt;

/**
 * Token classes of characters for the lexers: the served kotlinx-serialization-json table.
 */
public final class CharTypes {
    private CharTypes() {
    }

    public static byte charToTokenClass(char ch) {
        return AbstractJsonLexerKt.charToTokenClass(ch);
    }
}
