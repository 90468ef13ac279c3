package core;

/**
 * Resolves the settings a BindingCoordinator works with.
 */
public interface SettingsResolver {
}
