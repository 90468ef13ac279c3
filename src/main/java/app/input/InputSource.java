/*
 * Wraps an int that identifies how input arrives, with touch as 1 and keyboard as 2. Values travel
 * as plain ints through the static *_impl helpers and the Companion getters, and are boxed into
 * InputSource only where an object is needed, such as snapshot state; equals, hashCode and
 * toString delegate to the same helpers.
 */
package app.input;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InputSource {
   public static final InputSource.Companion Companion = new InputSource.Companion((DefaultConstructorMarker)null);
   private static final int TOUCH;
   private static final int KEYBOARD;
   private final int value;

   private InputSource(int value) {
      this.value = value;
   }

   static {
      // constructor_impl returns its argument unchanged, so TOUCH is 1 and KEYBOARD is 2.
      TOUCH = constructor_impl(1);
      KEYBOARD = constructor_impl(2);
   }

   public static final int getKeyboard() {
      return KEYBOARD;
   }

   public static final int getTouch() {
      return TOUCH;
   }

   public static final InputSource box_impl(int value) {
      return new InputSource(value);
   }

   public static int constructor_impl(int value) {
      return value;
   }

   /**
    * Only a boxed InputSource can be equal; a raw Integer 1 is not equal even when value is 1.
    */
   public static boolean equals_impl(int value, Object other) {
      if (!(other instanceof InputSource)) {
         return false;
      } else {
         return value == ((InputSource)other).unbox_impl();
      }
   }

   public static final boolean equals_impl0(int first, int second) {
      return first == second;
   }

   public static int hashCode_impl(int value) {
      return Integer.hashCode(value);
   }

   @Override
   public boolean equals(Object other) {
      return equals_impl(this.value, other);
   }

   @Override
   public int hashCode() {
      return hashCode_impl(this.value);
   }

   public final int unbox_impl() {
      return this.value;
   }

   @Override
   public String toString() {
      return toString_impl(this.value);
   }

   /**
    * Any other int, for example 3, prints as "Error".
    */
   public static String toString_impl(int value) {
      String text;
      if (equals_impl0(value, TOUCH)) {
         text = "Touch";
      } else if (equals_impl0(value, KEYBOARD)) {
         text = "Keyboard";
      } else {
         text = "Error";
      }

      return text;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final int getTouch() {
         return InputSource.TOUCH;
      }

      public final int getKeyboard() {
         return InputSource.KEYBOARD;
      }
   }
}
