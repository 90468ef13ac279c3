/*
 * Holds a flag provider reference and an enabled switch; it starts disabled and with no provider.
 */
package app.events;

public final class FlagsManager {
    private boolean enabled = false;
    private FlagProvider provider = null;
}
