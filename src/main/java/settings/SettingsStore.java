package settings;

/**
 * Where a BindingCoordinator keeps the settings it resolves.
 */
public interface SettingsStore {
}
