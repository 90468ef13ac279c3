/*
 * Module that stores the settings source given to its constructor in a private final field.
 */
package app.binding;

import core.Module;
import settings.SettingsSource;

public final class SourceHolder implements Module {
  public SourceHolder(SettingsSource source) {
    this.source = source;
  }

  private final SettingsSource source;
}
