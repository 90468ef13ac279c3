package sunmi.ds.callback;

/**
 * Stand-in for the SUNMI customer display SDK's connection callback (vendor SDK, not served by any
 * registry): DSKernel reports through it whether the customer display is connected.
 */
public interface IConnectionCallback {

    enum ConnState {
        CONNECTED
    }

    void onDisConnect();

    void onConnected(ConnState state);
}
