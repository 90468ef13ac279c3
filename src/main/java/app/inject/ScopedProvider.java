/*
 * Marker interface extending Provider, adding no members of its own.
 */
package app.inject;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {
}
