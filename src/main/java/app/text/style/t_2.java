package app.text.style;

import androidx.compose.ui.text.style.LineHeightStyle;
import androidx.compose.ui.text.style.TextIndent;
import androidx.compose.ui.text.style.TextMotion;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Paragraph-level text style that TextStyleKt merges, interpolates and resolves: text align,
 * direction, line height, indent, platform style, line height style, line break, hyphens and
 * motion. The int and long fields hold the values of Compose's value classes (TextAlign,
 * TextDirection, TextUnit, LineBreak, Hyphens).
 */
public final class t_2 {
    private final int textAlign;
    private final int textDirection;
    private final long lineHeight;
    private final TextIndent textIndent;
    private final PlatformParagraphStyle platformStyle;
    private final LineHeightStyle lineHeightStyle;
    private final int lineBreak;
    private final int hyphens;
    private final TextMotion textMotion;

    /**
     * The marker argument is ignored.
     */
    public t_2(int textAlign, int textDirection, long lineHeight, TextIndent textIndent, PlatformParagraphStyle platformStyle, LineHeightStyle lineHeightStyle, int lineBreak, int hyphens, TextMotion textMotion, DefaultConstructorMarker marker) {
        this.textAlign = textAlign;
        this.textDirection = textDirection;
        this.lineHeight = lineHeight;
        this.textIndent = textIndent;
        this.platformStyle = platformStyle;
        this.lineHeightStyle = lineHeightStyle;
        this.lineBreak = lineBreak;
        this.hyphens = hyphens;
        this.textMotion = textMotion;
    }

    /** Hyphens */
    public final int c() {
        return this.hyphens;
    }

    /** LineBreak */
    public final int d() {
        return this.lineBreak;
    }

    /** Line height, a packed TextUnit */
    public final long e() {
        return this.lineHeight;
    }

    public final LineHeightStyle f() {
        return this.lineHeightStyle;
    }

    public final PlatformParagraphStyle g() {
        return this.platformStyle;
    }

    /** TextAlign */
    public final int h() {
        return this.textAlign;
    }

    /** TextDirection */
    public final int i() {
        return this.textDirection;
    }

    public final TextIndent j() {
        return this.textIndent;
    }

    public final TextMotion k() {
        return this.textMotion;
    }
}
