package com.mellelor.pos.lib;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The state of the data sync with the server, which ServiceSync runs.
 */
public final class LibSync {

    private LibSync() {
    }

    /** True while ServiceSync is running. */
    public static boolean isRunning() {
        Context context = LibApp.getAppContext();
        ActivityManager manager = context != null
                ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        if (manager == null) {
            return false;
        }
        // Of other apps' services the list holds none, but the app's own are all listed.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.mellelor.pos.ServiceSync".equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
