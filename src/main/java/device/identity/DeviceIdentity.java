/*
 * Pairs a DeviceIdType with its string value; both are set only by the constructor and read
 * through getters.
 */
package device.identity;

public class DeviceIdentity {
    private DeviceIdType type;
    private String value;

    public DeviceIdentity(DeviceIdType type, String value) {
        this.type = type;
        this.value = value;
    }

    public DeviceIdType getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }
}
