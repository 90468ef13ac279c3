package fiscal.client;

/**
 * Model, version and serial number of a fiscal register, as its info request returns them.
 */
public class DeviceInfo {
    private final String model;
    private final String version;
    private final String serial;

    public DeviceInfo(String model, String version, String serial) {
        this.model = model;
        this.version = version;
        this.serial = serial;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }
}
