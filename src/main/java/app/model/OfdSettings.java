package app.model;

/**
 * Connection settings of the OFD (fiscal data operator) as a fiscal register holds them: name,
 * host, port and the operator's tax id.
 */
public class OfdSettings {
    private final String name;
    private final String host;
    private final int port;
    private final String inn;

    public OfdSettings(String name, String host, int port, String inn) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.inn = inn;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getInn() {
        return inn;
    }
}
