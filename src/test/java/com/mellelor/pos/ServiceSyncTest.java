package com.mellelor.pos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import printer2.LibCache;

/** After sign-in, the sync service loads the account's data from the server stand-in into the cache. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest {

    private PosServer server;
    private JSONObject user;

    @Before
    public void startServer() throws Exception {
        server = PosServer.start(0);
        Screen.useServer(server);
        user = PosServer.readSeed(null).getJSONArray("users").getJSONObject(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSyncFillsTheCacheWithTaxesStoresAndClients() throws Exception {
        Activity start = Screen.signIn(user.getString("email"), user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));

        Screen.startSync();
        assertTrue(Screen.waitFor(() -> LibCache.getTaxes().size() == 3
                && LibCache.getStores().size() == 1 && !LibCache.getClients().isEmpty(), 30000));
    }
}
