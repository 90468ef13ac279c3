/*
 * Exposes one drawable resource identifier, assigned once at class load.
 */
package ui.resources;

public abstract class DrawableResources {
   public static final int resourceId;

   static {
      resourceId = 2131165309;
   }
}
