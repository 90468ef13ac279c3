/*
 * Exposes through one static accessor whatever ApiException.INSTANCE.get() returns.
 */
package app.core;

public abstract class DefaultHolder {

   public static final ApiException getDefault() {
      return ApiException.INSTANCE.get();
   }
}
