/*
 * Module that pairs a privately held settings source with a package-visible enabled flag, both
 * fixed at construction.
 */
package app.binding;

import core.Module;
import settings.SettingsSource;

public final class ConditionalSourceBinding implements Module {
  final boolean enabled;

  public ConditionalSourceBinding(SettingsSource source, boolean enabled) {
    this.source = source;
    this.enabled = enabled;
  }

  private final SettingsSource source;
}
