/*
 * Holds a single int constant, assigned once in the static initializer.
 */
package app.resources;

public abstract class LayoutResIds {
   public static final int layoutId;

   static {
      layoutId = 2130968919;
   }
}
