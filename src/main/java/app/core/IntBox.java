package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntBox {
   private int element;

   public IntBox(int element) {
      super();

      this.element = element;
   }

   // default-argument constructor: bit 0 of mask means "use 0 for element"
   public IntBox(int element, int mask, DefaultConstructorMarker marker) {
      // marker is ignored. When bit 0 of mask is set, element becomes 0; other bits have no
      // effect.
      this((mask & 1) != 0 ? 0 : element);
   }

   public final int getElement() {
      return this.element;
   }

   public final void setElement(int element) {
      this.element = element;
   }

   @Override
   public String toString() {
      // The hash code is printed in the radix returned by kotlin.text.CharsKt.checkRadix(16).
      String hash = Integer.toString(hashCode(), kotlin.text.CharsKt.checkRadix(16));
      return "IntRef(element = " + this.element + ")@" + hash;
   }
}
