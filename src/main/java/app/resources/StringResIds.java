/*
 * Holds a single int constant, assigned once in the static initializer.
 */
package app.resources;

public abstract class StringResIds {
   public static final int stringId;

   static {
      stringId = 2132018366;
   }
}
