/*
 * Keeps one cursor, pos, over the text: nextToken skips whitespace, reads exactly one token and
 * records its code in token, storing a string's or number's value in fields that stay until the
 * next string or number replaces them. scanSymbol and expect form the object-key path: scanSymbol
 * reads a key without changing token, and expect consumes the colon and then reads the value's
 * first token. Syntax errors are thrown as fastjson's JSONException.
 */
package json.parser;

import java.math.BigDecimal;

/**
 * Splits JSON text into tokens. {@link #token} is the token last read: 1 error, 2 integer,
 * 3 decimal, 4 string, 6 true, 7 false, 8 null, 12 '{', 13 '}', 14 '[', 15 ']', 16 ',', 17 ':',
 * 20 end of input. A string's text is {@link #stringValue()}, a number's {@link #numberValue()}.
 */
public class JsonLexer {
    public int token;
    private final String text;
    private int pos;
    private String stringValue;
    private Number numberValue;

    public JsonLexer(String text) {
        this.text = text;
    }

    public String stringValue() {
        return stringValue;
    }

    public Number numberValue() {
        return numberValue;
    }

    public void nextToken() {
        skipWhitespace();
        // Once at the end of input, every further call keeps returning 20.
        if (pos >= text.length()) {
            token = 20;
            return;
        }
        char ch = text.charAt(pos);
        switch (ch) {
            case '{': pos++; token = 12; return;
            case '}': pos++; token = 13; return;
            case '[': pos++; token = 14; return;
            case ']': pos++; token = 15; return;
            case ',': pos++; token = 16; return;
            case ':': pos++; token = 17; return;
            // scanString leaves pos past the closing quote and throws if the text ends first.
            case '"':
                stringValue = scanString();
                token = 4;
                return;
            default:
                break;
        }
        if (ch == '-' || (ch >= '0' && ch <= '9')) {
            scanNumber();
        } else if (text.startsWith("true", pos)) {
            pos += 4;
            token = 6;
        } else if (text.startsWith("false", pos)) {
            pos += 5;
            token = 7;
        } else if (text.startsWith("null", pos)) {
            pos += 4;
            token = 8;
        } else {
            // pos is not advanced here, so calling nextToken again returns 1 at the same
            // character.
            token = 1;
        }
    }

    /** The token expected next only speeds up fastjson's lexer; every token is read the same here. */
    public void nextToken(int expect) {
        nextToken();
    }

    /**
     * Reads an object key, kept once in the symbol table. At '}' or ',' (consumed, and set as the
     * token) or at the end of input it returns null.
     */
    public String scanSymbol(SymbolTable symbolTable) {
        skipWhitespace();
        if (pos >= text.length()) {
            token = 20;
            return null;
        }
        char ch = text.charAt(pos);
        if (ch == '}') {
            pos++;
            token = 13;
            return null;
        }
        if (ch == ',') {
            pos++;
            token = 16;
            return null;
        }
        if (ch != '"') {
            throw new com.alibaba.fastjson.JSONException("syntax error, unexpected '" + ch + "' at " + pos);
        }
        // Unlike nextToken this does not set token to 4; token keeps its earlier value until
        // expect reads past the colon.
        String key = scanString();
        return symbolTable.addSymbol(key, 0, key.length(), key.hashCode());
    }

    /** Consumes the given character (after whitespace) and reads the token after it. */
    public void expect(char expected) {
        skipWhitespace();
        // Whitespace may come before the character; end of input or any other character throws.
        if (pos >= text.length() || text.charAt(pos) != expected) {
            throw new com.alibaba.fastjson.JSONException("syntax error, expect " + expected + " at " + pos);
        }
        pos++;
        nextToken();
    }

    private void skipWhitespace() {
        // Character.isWhitespace also accepts vertical tab, form feed and Unicode space
        // separators, not only JSON's space, tab, CR and LF.
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    // From the opening quote to past the closing one, with escapes decoded.
    private String scanString() {
        StringBuilder out = new StringBuilder();
        // pos is on the opening quote when called; this steps over it.
        pos++;
        while (pos < text.length()) {
            char ch = text.charAt(pos++);
            if (ch == '"') {
                return out.toString();
            }
            if (ch != '\\') {
                out.append(ch);
                continue;
            }
            // A backslash as the last character ends the loop and falls through to the
            // unclosed-string error.
            if (pos >= text.length()) {
                break;
            }
            char esc = text.charAt(pos++);
            switch (esc) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw new com.alibaba.fastjson.JSONException("syntax error, bad unicode escape at " + pos);
                    }
                    out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                // Any other escaped character stands for itself, which covers \", \\ and \/ and
                // also turns \x into x.
                default: out.append(esc); break;
            }
        }
        throw new com.alibaba.fastjson.JSONException("unclosed string");
    }

    private void scanNumber() {
        int start = pos;
        boolean decimal = false;
        if (text.charAt(pos) == '-') {
            pos++;
        }
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            if (ch >= '0' && ch <= '9') {
                pos++;
            } else if (ch == '.' || ch == 'e' || ch == 'E' || ch == '+' || ch == '-') {
                decimal = true;
                pos++;
            } else {
                break;
            }
        }
        // For "12.5e3," this takes "12.5e3" and stops at the comma, leaving pos on it for the next
        // token.
        String number = text.substring(start, pos);
        try {
            if (decimal) {
                numberValue = new BigDecimal(number);
                token = 3;
            } else {
                java.math.BigInteger value = new java.math.BigInteger(number);
                // Narrowest fit by bit length, sign excluded: 2147483647 (31 bits) and -2147483648
                // (31) become Integer, 2147483648 (32) a Long, and 9223372036854775808 (64) stays
                // a BigInteger.
                numberValue = value.bitLength() < 32 ? (Number) value.intValue()
                        : value.bitLength() < 64 ? (Number) value.longValue() : (Number) value;
                token = 2;
            }
        } catch (NumberFormatException e) {
            // The message carries the scanned text, and the parse failure is kept as the cause.
            throw new com.alibaba.fastjson.JSONException("syntax error, bad number " + number, e);
        }
    }
}
