/*
 * Pairs an optional span style with an optional PlatformParagraphStyle, comparing, hashing and
 * printing both; either one may be null.
 */
package app.text.style;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.text.PlatformSpanStyle;

public final class PlatformTextStyle {
   private final PlatformParagraphStyle paragraphStyle;
   private final PlatformSpanStyle spanStyle;

   public PlatformTextStyle(PlatformSpanStyle spanStyle, PlatformParagraphStyle paragraphStyle) {
      this.spanStyle = spanStyle;
      this.paragraphStyle = paragraphStyle;
   }

   public PlatformTextStyle(boolean includeFontPadding) {
      // Leaves the span style null and wraps the flag in a new PlatformParagraphStyle, whose emoji
      // value comes from that class's own constructor default.
      this(null, new PlatformParagraphStyle(includeFontPadding));
   }

   public final PlatformParagraphStyle getParagraphStyle() {
      return this.paragraphStyle;
   }

   public final PlatformSpanStyle getSpanStyle() {
      return this.spanStyle;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof PlatformTextStyle)) {
         return false;
      }
      PlatformTextStyle that = (PlatformTextStyle) other;
      if (!Intrinsics.areEqual(this.paragraphStyle, that.paragraphStyle)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.spanStyle, that.spanStyle)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Span-style hash times 31 plus paragraph-style hash, with nulls counting as 0; equals
      // checks the same two fields, so equal instances hash alike.
      int result = (this.spanStyle != null ? this.spanStyle.hashCode() : 0) * 31;
      return result + (this.paragraphStyle != null ? this.paragraphStyle.hashCode() : 0);
   }

   @Override
   public String toString() {
      return "PlatformTextStyle(spanStyle=" + this.spanStyle + ", paragraphSyle=" + this.paragraphStyle + ")";
   }
}
