/*
 * Kinds of device identifier a DeviceIdentity can carry, plus EMPTY.
 */
package device.identity;

public enum DeviceIdType {
    IMEI,
    UDID,
    SN,
    EMPTY;
}
