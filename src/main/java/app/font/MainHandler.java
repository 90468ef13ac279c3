package app.font;

import android.os.Handler;
import android.os.Looper;

/**
 * The Handler of the main thread, on which TaskUtils posts the results of its tasks.
 */
final class MainHandler {
    private static Handler instance;

    private MainHandler() {
    }

    static synchronized Handler getInstance() {
        if (instance == null) {
            instance = new Handler(Looper.getMainLooper());
        }
        return instance;
    }
}
