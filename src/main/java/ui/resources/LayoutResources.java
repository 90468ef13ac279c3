/*
 * Exposes one layout resource identifier, assigned once at class load.
 */
package ui.resources;

public abstract class LayoutResources {
   public static final int resourceId;

   static {
      resourceId = 2130968995;
   }
}
