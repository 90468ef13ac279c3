/*
 * Enumerates five connection kinds, starting with NONE, as plain constants.
 */
package app.model2;

public enum ConnectionType {
    NONE, LAN, BLUETOOTH, PAX, SUNMI
}
