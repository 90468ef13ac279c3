/*
 * Abstract BaseModule subtype that exposes a shared, empty Module instance as NO_OP.
 */
package app.binding;

import core.BaseModule;
import core.Module;

public abstract class BaseBindingModule extends BaseModule {
  public static final Module NO_OP = new Module() {};
}
