package app.text.style;

/**
 * Interpolation of PlatformParagraphStyle, for TextStyleKt.lerp.
 */
public abstract class c_2 {
    /**
     * Two equal styles give start. Otherwise each field switches from start to stop at half the
     * fraction, as B_2.d does for the other discrete paragraph fields.
     */
    public static final PlatformParagraphStyle b(PlatformParagraphStyle start, PlatformParagraphStyle stop, float fraction) {
        if (start.getIncludeFontPadding() == stop.getIncludeFontPadding() && g_2.f(start.getEmojiSupportMatch(), stop.getEmojiSupportMatch())) {
            return start;
        }
        int emojiSupportMatch = (Integer) B_2.d(start.getEmojiSupportMatch(), stop.getEmojiSupportMatch(), fraction);
        boolean includeFontPadding = (Boolean) B_2.d(start.getIncludeFontPadding(), stop.getIncludeFontPadding(), fraction);
        return new PlatformParagraphStyle(emojiSupportMatch, includeFontPadding, null);
    }
}
