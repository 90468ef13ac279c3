/*
 * Module that keeps the settings source passed to its constructor in a private field.
 */
package app.binding;

import core.Module;
import settings.SettingsSource;

public final class SourceBinding implements Module {
  public SourceBinding(SettingsSource source) {
    this.source = source;
  }

  private final SettingsSource source;
}
