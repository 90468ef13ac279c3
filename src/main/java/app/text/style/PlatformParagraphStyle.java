/*
 * Holds an int emoji-support value and a font-padding flag; equality, hashing and the text form
 * run the int through g_2.f, g_2.g and g_2.h. A shared Default instance, with g_2.b.a() and
 * padding off, is reachable statically and through Companion.
 */
package app.text.style;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.text.style.g_2;

public final class PlatformParagraphStyle {
   public static final PlatformParagraphStyle.Companion Companion = new PlatformParagraphStyle.Companion(null);
   private static final PlatformParagraphStyle Default = new PlatformParagraphStyle();
   private final int emojiSupportMatch;
   private final boolean includeFontPadding;

   public PlatformParagraphStyle() {
      // Both public constructors take the emoji value from g_2.b.a(), so only the padding flag can
      // be chosen; the marker constructor just forwards to the private one.
      this(g_2.b.a(), false, null);
   }

   public PlatformParagraphStyle(boolean includeFontPadding) {
      this(g_2.b.a(), includeFontPadding, null);
   }

   public PlatformParagraphStyle(int emojiSupportMatch, boolean includeFontPadding, DefaultConstructorMarker marker) {
      this(emojiSupportMatch, includeFontPadding);
   }

   private PlatformParagraphStyle(int emojiSupportMatch, boolean includeFontPadding) {
      this.includeFontPadding = includeFontPadding;
      this.emojiSupportMatch = emojiSupportMatch;
   }

   public static final PlatformParagraphStyle getDefault() {
      return Default;
   }

   public final int getEmojiSupportMatch() {
      return this.emojiSupportMatch;
   }

   public final boolean getIncludeFontPadding() {
      return this.includeFontPadding;
   }

   /**
    * No field-by-field combining: a non-null other replaces this outright, and null keeps this.
    * For example, Default.merge(style) returns style, and style.merge(null) returns style.
    */
   public final PlatformParagraphStyle merge(PlatformParagraphStyle other) {
      if (other == null) {
         return this;
      }
      return other;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof PlatformParagraphStyle)) {
         return false;
      }
      PlatformParagraphStyle that = (PlatformParagraphStyle) other;
      if (this.includeFontPadding != that.includeFontPadding) {
         return false;
      }
      if (!g_2.f(this.emojiSupportMatch, that.emojiSupportMatch)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Padding-flag hash times 31 plus g_2.g of the emoji value, covering the same two fields
      // equals compares.
      return Boolean.hashCode(this.includeFontPadding) * 31 + g_2.g(this.emojiSupportMatch);
   }

   @Override
   public String toString() {
      return "PlatformParagraphStyle(includeFontPadding=" + this.includeFontPadding + ", emojiSupportMatch=" + g_2.h(this.emojiSupportMatch) + ")";
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

      public final PlatformParagraphStyle getDefault() {
         return PlatformParagraphStyle.getDefault();
      }
   }
}
