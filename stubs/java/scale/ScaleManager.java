package scale;

import android.content.Context;

/**
 * Stand-in for the SUNMI scale SDK's ScaleManager (vendor device SDK, not served by any registry;
 * used by app/dialog3/ScaleDialog.java): one manager per process that connects to the built-in
 * scale and tells its listener when the scale is connected or gone.
 * There is no scale on this machine; deviceAttached, deviceDetached and weigh are the scale's side
 * (its service coming up or going away, what lies on its pan). getWeight is the weight it shows.
 */
public class ScaleManager {

    public interface ScaleListener {
        void onConnected();

        void onDisconnected();
    }

    private static ScaleManager instance;

    private final Context context;
    private ScaleListener listener;
    private boolean attached;
    private boolean connected;
    private int grams;

    private ScaleManager(Context context) {
        this.context = context;
    }

    public static synchronized ScaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleManager(context != null ? context.getApplicationContext() : null);
        }
        return instance;
    }

    /** Connects to the scale; the listener hears onConnected once the scale's service is up. */
    public void connect(ScaleListener listener) {
        this.listener = listener;
        if (attached && !connected) {
            connected = true;
            listener.onConnected();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** The net weight in grams the connected scale shows; -1 while not connected. */
    public int getWeight() {
        return connected ? grams : -1;
    }

    /** What lies on the scale's pan, in grams. */
    public void weigh(int grams) {
        this.grams = grams;
    }

    /** The scale's service came up. */
    public void deviceAttached() {
        attached = true;
        if (listener != null && !connected) {
            connected = true;
            listener.onConnected();
        }
    }

    /** The scale's service went away. */
    public void deviceDetached() {
        attached = false;
        if (connected) {
            connected = false;
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }
}
