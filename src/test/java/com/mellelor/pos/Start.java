package com.mellelor.pos;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import posserver.PosServer;

/**
 * The start command of the README, not a test (the normal test run skips it):
 * <pre>mvn -B -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * Starts the stand-in of the app's server (stubs/server) on this machine, points the app's server
 * setting at it, launches the manifest's launcher activity as Android does, and draws the screen
 * into target/start.png (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        PosServer server = PosServer.start(0);
        try {
            Screen.useServer(server);
            Activity activity = Screen.launch();
            Screen.settle(1500);
            File png = Screen.writePng(activity, new File("target/start.png"));
            System.out.println(activity.getClass().getName() + " on screen, server " + server.getAddress()
                    + "; picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
