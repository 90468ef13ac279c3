/*
 * Tokenises JSON held in one String by moving the currentPosition cursor it shares with JsonLexer.
 * Most methods first skip space, newline, carriage return and tab. A cursor of -1 is treated as
 * already past the end of the input. consumeString returns a substring directly when the quoted
 * text has no backslash, and hands off to consumeEscapedString when it does. Errors are reported
 * through failOnToken and failExpected.
 */
package json;

import kotlin.jvm.internal.Intrinsics;

public final class StringJsonLexer extends JsonLexer {
    private final String source;

    public StringJsonLexer(String source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
    }

    @Override
    public int ensureInBounds(int currentPos) {
        // Returns -1 instead of a position once the end of the source is reached, which the other
        // methods read as end of input.
        if (currentPos >= getSource().length()) {
            return -1;
        }
        return currentPos;
    }

    @Override
    public int skipWhitespace() {
        int currentPos = this.currentPosition;
        // A cursor of -1 is returned unchanged, so callers still see the end marker.
        if (currentPos == -1) return currentPos;

        while (currentPos < getSource().length()) {
            char ch = getSource().charAt(currentPos);
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') break;
            ++currentPos;
        }
        this.currentPosition = currentPos;
        return currentPos;
    }

    @Override
    public boolean tryConsumeComma() {
        int pos = this.skipWhitespace();
        // Both the source length and -1 mean there is nothing left to consume.
        if (pos == getSource().length() || pos == -1) return false;
        if (getSource().charAt(pos) == ',') {
            // skipWhitespace has left the cursor on the comma, so one step moves past it.
            currentPosition = currentPosition + 1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getSource() {
        return this.source;
    }

    @Override
    public boolean canStartValue() {
        int currentPos = this.currentPosition;
        if (currentPos == -1) return false;

        while (currentPos < getSource().length()) {
            char ch = getSource().charAt(currentPos);
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                // The cursor is left on the first non-whitespace character, not past it, so the
                // value can then be read from there.
                this.currentPosition = currentPos;
                return isValueStart(ch);
            }
            ++currentPos;
        }
        this.currentPosition = currentPos;
        return false;

    }

    @Override
    public String consumeString() {
        expect('"');
        int currentPos = this.currentPosition;
        // Takes the first quote after the opening one. An escaped quote found here still has a
        // backslash before it, so the scan below sends it down the escaped path.
        int closingQuote = kotlin.text.StringsKt.indexOf(getSource(), '"', currentPos, false);
        if (closingQuote == -1) {
            this.failOnToken((byte) 1);
            throw new kotlin.KotlinNothingValueException();
        }

        // escaped content is decoded by the slower path
        int currentPos2 = currentPos;
        while (currentPos2 < closingQuote) {
            if (getSource().charAt(currentPos2) == '\\') {
                // Passes the position just after the opening quote and the index of the first
                // backslash.
                return this.consumeEscapedString(getSource(), this.currentPosition, currentPos2);
            }
            ++currentPos2;
        }
        // For example, for input "ab" the cursor ends one past the closing quote and the result is
        // ab.
        this.currentPosition = closingQuote + 1;
        String result = getSource().substring(currentPos, closingQuote);
        Intrinsics.checkNotNullExpressionValue(result, "this as java.lang.String…ing(startIndex, endIndex)");
        return result;
    }

    @Override
    public byte tokenClass() {
        String source = getSource();
        byte token;
        // 10 is returned once the input is exhausted; class 3 is skipped
        do {
            int pos = this.currentPosition;
            if (pos == -1 || pos >= source.length()) {
                return 10;
            }
            // The cursor moves past every character it inspects, including the class-3 characters
            // that are skipped.
            token = CharTypes.charToTokenClass(source.charAt(this.currentPosition++));
        } while (token == 3);
        return token;
    }

    @Override
    public void expect(char expected) {
        if (this.currentPosition == -1) {
            this.failExpected(expected);
        }

        String source = this.getSource();
        while (this.currentPosition < source.length()) {
            char ch = source.charAt(this.currentPosition++);
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                // The first non-whitespace character is consumed whether or not it matches.
                if (ch == expected) return;
                this.failExpected(expected);
            }
        }
        // Reached when only whitespace, or nothing, remains.
        this.failExpected(expected);
    }


}
