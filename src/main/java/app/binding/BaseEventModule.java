/*
 * Abstract BaseModule subtype that publishes a shared empty Module constant called NO_OP.
 */
package app.binding;

import core.BaseModule;
import core.Module;

public abstract class BaseEventModule extends BaseModule {
  public static final Module NO_OP = new Module() {};
}
