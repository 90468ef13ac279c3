package json;

import kotlinx.serialization.json.internal.AbstractJsonLexerKt;
import kotlinx.serialization.json.internal.JsonExceptionsKt;

/**
 * Base of the JSON lexers: the reading position over the source and the shared failure and
 * escape handling. A position of -1 means the input is exhausted.
 */
public abstract class JsonLexer {
    public int currentPosition;

    protected abstract String getSource();

    public abstract int ensureInBounds(int currentPos);

    public abstract int skipWhitespace();

    public abstract boolean tryConsumeComma();

    public abstract boolean canStartValue();

    public abstract String consumeString();

    public abstract byte tokenClass();

    public abstract void expect(char expected);

    // A value cannot start with a closing bracket, a colon or a comma.
    protected final boolean isValueStart(char ch) {
        return ch != '}' && ch != ']' && ch != ':' && ch != ',';
    }

    public final Void failOnToken(byte expected) {
        String found = currentPosition == -1 || currentPosition >= getSource().length() || currentPosition < 0
                ? "EOF" : String.valueOf(getSource().charAt(currentPosition));
        throw JsonExceptionsKt.JsonDecodingException(currentPosition,
                "Expected " + AbstractJsonLexerKt.tokenDescription(expected) + ", but had '" + found + "' instead",
                getSource());
    }

    protected final void failExpected(char expected) {
        if (currentPosition > 0) {
            --currentPosition;
        }
        failOnToken(CharTypes.charToTokenClass(expected));
    }

    // Reads the rest of a string from the opening at start, decoding escapes from the first one at
    // escape, and leaves the position past the closing quote.
    protected final String consumeEscapedString(String source, int start, int escape) {
        StringBuilder out = new StringBuilder();
        out.append(source, start, escape);
        int pos = escape;
        while (true) {
            pos = ensureInBounds(pos);
            if (pos == -1) {
                currentPosition = -1;
                failOnToken((byte) 1);
            }
            char ch = source.charAt(pos);
            if (ch == '"') {
                break;
            }
            if (ch != '\\') {
                out.append(ch);
                ++pos;
                continue;
            }
            pos = ensureInBounds(pos + 1);
            if (pos == -1) {
                currentPosition = -1;
                failOnToken((byte) 1);
            }
            char esc = source.charAt(pos);
            if (esc == 'u') {
                if (pos + 4 >= source.length()) {
                    currentPosition = pos;
                    failOnToken((byte) 1);
                }
                out.append((char) Integer.parseInt(source.substring(pos + 1, pos + 5), 16));
                pos += 5;
            } else {
                char decoded = AbstractJsonLexerKt.escapeToChar(esc);
                if (decoded == AbstractJsonLexerKt.INVALID) {
                    currentPosition = pos;
                    failOnToken((byte) 1);
                }
                out.append(decoded);
                ++pos;
            }
        }
        currentPosition = pos + 1;
        return out.toString();
    }
}
