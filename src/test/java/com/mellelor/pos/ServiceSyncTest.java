package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import printer2.LibCache;

/**
 * After sign-in, the sync service loads the account's data from the server stand-in into the cache;
 * a sale the server already holds is in its stock, and is not taken off again.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest {

    private static final String STORE = "5f0000000000000000000201";
    private static final String MILK = "5f0000000000000000000701";
    private PosServer server;
    private JSONObject user;

    @Before
    public void startServer() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        user = seed.getJSONArray("users").getJSONObject(0);
        seed.getJSONObject("companies").getJSONObject("5f0000000000000000000001").getJSONArray("docs").put(new JSONObject()
                .put("_id", "5f0000000000000000000a01").put("type", "sales").put("number", "17").put("uuid", "sale-17")
                .put("date", System.currentTimeMillis() / 1000).put("_user", user.getString("_id"))
                .put("from", new JSONObject().put("_id", STORE).put("name", "Main store").put("type", "stores"))
                .put("to", new JSONObject().put("_id", "5f0000000000000000000801").put("name", "Walk-in customer").put("type", "clients"))
                .put("sub", 178).put("sum", 178).put("qty", -2)
                .put("products", new JSONArray().put(new JSONObject()
                        .put("_id", MILK).put("qty", -2).put("price", 89).put("sub", 178).put("sum", 178)
                        .put("product", new JSONObject().put("name", "Milk 1 l").put("unit", "pcs").put("type", "inventory")))));
        server = PosServer.start(0, seed);
        Screen.useServer(server);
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
        assertTrue(Screen.waitFor(() -> !LibCache.getDocuments().isEmpty() && !LibCache.getProducts().isEmpty(), 30000));
        double milk = -1;
        for (Object product : LibCache.getProducts()) {
            if (MILK.equals(((Product) product).getId())) milk = ((Product) product).getStockFor(STORE);
        }
        assertEquals(40, milk, 0.001);
    }
}
