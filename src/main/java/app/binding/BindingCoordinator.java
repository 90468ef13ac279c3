/*
 * Module that holds a settings source, a resolver, a store and a SourceBinding handler, all passed
 * in at construction, plus an ObserverTracker that it obtains itself.
 */
package app.binding;

import core.Module;
import core.SettingsResolver;
import settings.SettingsSource;
import settings.SettingsStore;
import tracking.ObserverTracker;

public final class BindingCoordinator implements Module {
  private final ObserverTracker tracker;

  public BindingCoordinator(
      SettingsSource source,
      SettingsResolver resolver,
      SettingsStore store,
      SourceBinding handler
  ) {
    // The tracker comes from a factory call, not from the caller, unlike the other four fields.
    this.tracker = ObserverTracker.create();
    this.source = source;
    this.resolver = resolver;
    this.store = store;
    this.handler = handler;
  }

  private final SettingsSource source;
  private final SettingsResolver resolver;
  private final SettingsStore store;
  private final SourceBinding handler;
}
