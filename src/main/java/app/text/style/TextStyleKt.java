/*
 * Static helpers over t_2 values. merge overlays argument fields on a style, lerp blends two
 * styles at a fraction, and resolveDefaults replaces marker or null fields with fixed ones. Two
 * private helpers handle the nullable PlatformParagraphStyle slot: mergePlatformStyle for merge,
 * and lerpPlatformStyle for lerp, which substitutes Default for a missing side. unspecifiedUnit is
 * computed once at class load for use by resolveDefaults.
 */
package app.text.style;

import kotlin.jvm.internal.Intrinsics;

import app.text.style.B_2;
import app.text.style.I_2;
import app.text.style.c_2;
import app.text.style.t_2;

public abstract class TextStyleKt {
   /**
    * Set once from J0.x_2.b.a(); resolveDefaults uses it in place of a lineHeight for which
    * J0.y_2.g returns true.
    */
   private static final long unspecifiedUnit;

   static {
      unspecifiedUnit = J0.x_2.b.a();
   }

   public static final t_2 merge(t_2 style, int align, int direction, long lineHeight, androidx.compose.ui.text.style.TextIndent indent, PlatformParagraphStyle platformStyle, androidx.compose.ui.text.style.LineHeightStyle heightStyle, int lineBreak, int hyphens, androidx.compose.ui.text.style.TextMotion motion) {
      I0.j_2.a_2 alignCompanion = I0.j_2.b;
      // A clause is true only when an argument is not its marker or null, and also differs from
      // the style's own field. The markers are alignCompanion.g(), J0.y_2.g, I0.l_2.b.f(),
      // I0.f_2.b.b() and I0.e_2.b.c(). If no clause holds, every argument is a marker, null or a
      // repeat, and style itself is returned with no new object.
      if (!I0.j_2.k(align, alignCompanion.g()) && !I0.j_2.k(align, style.h()) || !J0.y_2.g(lineHeight) && !J0.x_2.e(lineHeight, style.e()) || indent != null && !Intrinsics.areEqual(indent, style.j()) || !I0.l_2.j(direction, I0.l_2.b.f()) && !I0.l_2.j(direction, style.i()) || platformStyle != null && !Intrinsics.areEqual(platformStyle, style.g()) || heightStyle != null && !Intrinsics.areEqual(heightStyle, style.f()) || !I0.f_2.f(lineBreak, I0.f_2.b.b()) && !I0.f_2.f(lineBreak, style.d()) || !I0.e_2.g(hyphens, I0.e_2.b.c()) && !I0.e_2.g(hyphens, style.c()) || motion != null && !Intrinsics.areEqual(motion, style.k())) {
         long mergedLineHeight;
         // Each field follows one rule: a marker or null argument falls back to the style's value,
         // and any other argument wins. For example, align equal to alignCompanion.g() keeps
         // style.h(), while any other align replaces it.
         if (J0.y_2.g(lineHeight)) {
            mergedLineHeight = style.e();
         } else {
            mergedLineHeight = lineHeight;
         }

         androidx.compose.ui.text.style.TextIndent mergedIndent;
         if (indent == null) {
            mergedIndent = style.j();
         } else {
            mergedIndent = indent;
         }

         int mergedAlign;
         if (!I0.j_2.k(align, alignCompanion.g())) {
            mergedAlign = align;
         } else {
            mergedAlign = style.h();
         }

         // direction, lineBreak and hyphens reuse their parameters as the merged values,
         // overwritten with the style's own when they equal the marker.
         if (I0.l_2.j(direction, I0.l_2.b.f())) {
            direction = style.i();
         }

         // Unlike the other fields, a non-null platform argument is not simply taken; it goes
         // through the style's PlatformParagraphStyle.merge when the style has one.
         PlatformParagraphStyle mergedPlatformStyle = mergePlatformStyle(style, platformStyle);
         androidx.compose.ui.text.style.LineHeightStyle mergedHeightStyle;
         if (heightStyle == null) {
            mergedHeightStyle = style.f();
         } else {
            mergedHeightStyle = heightStyle;
         }

         if (I0.f_2.f(lineBreak, I0.f_2.b.b())) {
            lineBreak = style.d();
         }

         if (I0.e_2.g(hyphens, I0.e_2.b.c())) {
            hyphens = style.c();
         }

         androidx.compose.ui.text.style.TextMotion mergedMotion;
         if (motion == null) {
            mergedMotion = style.k();
         } else {
            mergedMotion = motion;
         }

         return new t_2(mergedAlign, direction, mergedLineHeight, mergedIndent, mergedPlatformStyle, mergedHeightStyle, lineBreak, hyphens, mergedMotion, null);
      } else {
         return style;
      }
   }

   /**
    * Interpolates every field from start to stop at fraction. A null indent on either side becomes
    * androidx.compose.ui.text.style.TextIndent.Companion.getNone() before androidx.compose.ui.text.style.TextIndentKt.lerp runs. Platform styles go through lerpPlatformStyle, so one null
    * side is allowed.
    */
   public static final t_2 lerp(t_2 start, t_2 stop, float fraction) {
      androidx.compose.ui.text.style.TextIndent startIndent = start.j();
      androidx.compose.ui.text.style.TextIndent stopIndent = stop.j();
      // Int fields are converted to objects with I0.j_2.h, I0.l_2.g, I0.f_2.c and I0.e_2.d,
      // blended by B_2.d, and converted back with n(), m(), l() and j(). lineHeight uses B_2.f.
      // Height style and motion go to B_2.d as they are, nulls included. The result is stored back
      // into the start parameter, leaving the caller's object unchanged.
      start = new t_2(((I0.j_2)B_2.d(I0.j_2.h(start.h()), I0.j_2.h(stop.h()), fraction)).n(), ((I0.l_2)B_2.d(I0.l_2.g(start.i()), I0.l_2.g(stop.i()), fraction)).m(), B_2.f(start.e(), stop.e(), fraction), androidx.compose.ui.text.style.TextIndentKt.lerp(startIndent == null ? androidx.compose.ui.text.style.TextIndent.Companion.getNone() : startIndent, stopIndent == null ? androidx.compose.ui.text.style.TextIndent.Companion.getNone() : stopIndent, fraction), lerpPlatformStyle(start.g(), stop.g(), fraction), (androidx.compose.ui.text.style.LineHeightStyle)B_2.d(start.f(), stop.f(), fraction), ((I0.f_2)B_2.d(I0.f_2.c(start.d()), I0.f_2.c(stop.d()), fraction)).l(), ((I0.e_2)B_2.d(I0.e_2.d(start.c()), I0.e_2.d(stop.c()), fraction)).j(), (androidx.compose.ui.text.style.TextMotion)B_2.d(start.k(), stop.k(), fraction), null);
      return start;
   }

   /**
    * Returns null only when both sides are null, so blending two styles without platform settings
    * keeps that slot empty; otherwise c_2.b blends two non-null values.
    */
   private static final PlatformParagraphStyle lerpPlatformStyle(PlatformParagraphStyle start, PlatformParagraphStyle stop, float fraction) {
      if (start == null && stop == null) {
         return null;
      } else {
         PlatformParagraphStyle.Companion companion = PlatformParagraphStyle.Companion;
         PlatformParagraphStyle from = start;
         if (start == null) {
            from = companion.getDefault();
         }

         if (stop == null) {
            stop = companion.getDefault();
         }

         return c_2.b(from, stop, fraction);
      }
   }

   /**
    * A style without a platform style yields the argument as is, possibly null. Otherwise a null
    * argument keeps the style's value, and a non-null one goes through merge, which returns that
    * argument.
    */
   private static final PlatformParagraphStyle mergePlatformStyle(t_2 style, PlatformParagraphStyle platformStyle) {
      if (style.g() == null) {
         return platformStyle;
      } else {
         return (PlatformParagraphStyle)(platformStyle == null ? style.g() : style.g().merge(platformStyle));
      }
   }

   /**
    * Turns every keep value in style into a concrete one: align becomes I0.j_2.b.f(), lineHeight
    * becomes unspecifiedUnit, a null indent becomes androidx.compose.ui.text.style.TextIndent.Companion.getNone(), lineBreak becomes I0.f_2.b.a(),
    * hyphens becomes I0.e_2.b.b(), and a null motion becomes androidx.compose.ui.text.style.TextMotion.Companion.getStatic(). Platform style and
    * height style pass through and can still be null.
    */
   public static final t_2 resolveDefaults(t_2 style, androidx.compose.ui.unit.LayoutDirection layoutDirection) {
      int align;
      if (I0.j_2.k(style.h(), I0.j_2.b.g())) {
         align = I0.j_2.b.f();
      } else {
         align = style.h();
      }

      // Direction is the only field resolved with layoutDirection, through I_2.e; every other
      // field depends on style alone.
      int direction = I_2.e(layoutDirection, style.i());
      long lineHeight;
      // The same J0.y_2.g test that makes merge ignore a lineHeight argument here selects
      // unspecifiedUnit.
      if (J0.y_2.g(style.e())) {
         lineHeight = unspecifiedUnit;
      } else {
         lineHeight = style.e();
      }

      androidx.compose.ui.text.style.TextIndent indent = style.j();
      androidx.compose.ui.text.style.TextIndent resolvedIndent = indent;
      if (indent == null) {
         resolvedIndent = androidx.compose.ui.text.style.TextIndent.Companion.getNone();
      }

      androidx.compose.ui.text.style.LineHeightStyle heightStyle = style.f();
      int lineBreak;
      if (I0.f_2.f(style.d(), I0.f_2.b.b())) {
         lineBreak = I0.f_2.b.a();
      } else {
         lineBreak = style.d();
      }

      int hyphens;
      if (I0.e_2.g(style.c(), I0.e_2.b.c())) {
         hyphens = I0.e_2.b.b();
      } else {
         hyphens = style.c();
      }

      androidx.compose.ui.text.style.TextMotion motion = style.k();
      androidx.compose.ui.text.style.TextMotion resolvedMotion = motion;
      if (motion == null) {
         resolvedMotion = androidx.compose.ui.text.style.TextMotion.Companion.getStatic();
      }

      return new t_2(align, direction, lineHeight, resolvedIndent, style.g(), heightStyle, lineBreak, hyphens, resolvedMotion, null);
   }
}
