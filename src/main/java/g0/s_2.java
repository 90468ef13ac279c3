/*
 * Immutable value object holding a string, a list, three ints, two g0_2 references and seven
 * floats, all set once by the constructor and read back through getters. equals and hashCode cover
 * every field, with the ints i, j and c compared and hashed through T1_2, U1_2 and I1_2 rather
 * than plain int operations.
 */
package g0;

import c0.I1_2;
import c0.T1_2;
import c0.U1_2;
import c0.g0_2;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class s_2 extends p_2 {
   private final String a;
   private final List b;
   private final int c;
   private final g0_2 d;
   private final float e;
   private final g0_2 f;
   private final float g;
   private final float h;
   private final int i;
   private final int j;
   private final float k;
   private final float l;
   private final float m;
   private final float n;

   /**
    * The trailing DefaultConstructorMarker is never read; it only separates this signature from
    * the private constructor, which receives the fourteen values unchanged.
    */
   public s_2(String a, List b, int c, g0_2 d, float e, g0_2 f, float g, float h, int i, int j, float k, float l, float m, float n, DefaultConstructorMarker marker) {
      this(a, b, c, d, e, f, g, h, i, j, k, l, m, n);
   }

   public final float A() {
      return k;
   }

   public final float B() {
      return h;
   }

   public final float C() {
      return m;
   }

   public final float D() {
      return n;
   }

   public final float E() {
      return l;
   }

   public final g0_2 a() {
      return d;
   }

   @Override
   public boolean equals(Object other) {
      // After the identity check, other must be exactly of class s_2, so null or any other class
      // gives false.
      if(this == other) {
         return true;
      }
      if(other != null) {
         Class otherClass = other.getClass();
         if(s_2.class == otherClass) {
            s_2 that = (s_2)other;
            if(!Intrinsics.areEqual(a, that.a)) {
               return false;
            }
            if(!Intrinsics.areEqual(d, that.d)) {
               return false;
            }
            // Floats use ==, so a NaN in e, g, h, k, l, m or n makes two separate instances
            // unequal; only the identity check above lets such an instance equal itself.
            if(e == that.e) {
               if(!Intrinsics.areEqual(f, that.f)) {
                  return false;
               }
               if(g == that.g && h == that.h) {
                  // The T1_2.e, U1_2.e and I1_2.d comparisons here pair with the T1_2.f, U1_2.f
                  // and I1_2.e calls in hashCode, so a change to one side needs the matching
                  // change on the other.
                  if(!T1_2.e(i, that.i)) {
                     return false;
                  }
                  if(!U1_2.e(j, that.j)) {
                     return false;
                  }
                  if(k == that.k && l == that.l && m == that.m && n == that.n) {
                     if(!I1_2.d(this.c, that.c)) {
                        return false;
                     }
                     if(!Intrinsics.areEqual(b, that.b)) {
                        return false;
                     }
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   public final float f() {
      return e;
   }

   public final String g() {
      return a;
   }

   @Override
   public int hashCode() {
      // a and b are dereferenced with no null check, so both must be non-null here, while a null d
      // or f adds 0. Fields fold in with multiplier 31 in declaration order, except c, which comes
      // last.
      int result = (a.hashCode() * 31 + b.hashCode()) * 31;
      g0_2 dValue = this.d;
      int partial = ((result + (dValue != null ? dValue.hashCode() : 0)) * 31 + Float.floatToIntBits(e)) * 31;
      g0_2 fValue = this.f;
      return (((((((((partial + (fValue != null ? fValue.hashCode() : 0)) * 31 + Float.floatToIntBits(g)) * 31
            + Float.floatToIntBits(h)) * 31 + T1_2.f(this.i)) * 31 + U1_2.f(j)) * 31 + Float.floatToIntBits(k)) * 31
            + Float.floatToIntBits(l)) * 31 + Float.floatToIntBits(m)) * 31 + Float.floatToIntBits(n)) * 31
            + I1_2.e(c);
   }

   public final List m() {
      return b;
   }

   public final int o() {
      return c;
   }

   public final g0_2 p() {
      return f;
   }

   public final float w() {
      return g;
   }

   public final int y() {
      return i;
   }

   public final int z() {
      return j;
   }

   private s_2(String a, List b, int c, g0_2 d, float e, g0_2 f, float g, float h, int i, int j, float k, float l, float m, float n) {
      // Passes null to the p_2 constructor, then assigns each field once.
      super(null);
      this.a = a;
      this.b = b;
      this.c = c;
      this.d = d;
      this.e = e;
      this.f = f;
      this.g = g;
      this.h = h;
      this.i = i;
      this.j = j;
      this.k = k;
      this.l = l;
      this.m = m;
      this.n = n;
   }
}
