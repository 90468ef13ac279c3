/*
 * Static helpers that pass a log level to Log, defaulting to 3.
 */
package analytics;

import logging.Log;

public abstract class LogLevelHelper {

    public static void setDefaultLevel() {
        setLevel(3);
    }

    public static void setLevel(int level) {
        Log.setLogLevel(level);
    }
}
