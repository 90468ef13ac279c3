package settings;

/**
 * A source of settings that the app.binding modules hold.
 */
public interface SettingsSource {
}
