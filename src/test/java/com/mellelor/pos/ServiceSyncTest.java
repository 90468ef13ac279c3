package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mellelor.pos.lib.LibApp;
import posserver.PosServer;
import printer2.LibCache;

/**
 * After sign-in, the sync service loads the account's data from the server stand-in into the cache;
 * a sale the server already holds is in its stock, and is not taken off again. The owner's sign-up
 * date is kept, and a loyalty integration without settings doesn't stop the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest {

    private static final String STORE = "5f0000000000000000000201";
    private static final String MILK = "5f0000000000000000000701";
    private PosServer server;
    private JSONObject seed;
    private JSONObject user;

    @Before
    public void startServer() throws Exception {
        seed = PosServer.readSeed(null);
        user = seed.getJSONArray("users").getJSONObject(0);
        JSONObject company = seed.getJSONObject("companies").getJSONObject(CashDesk.COMPANY);
        company.getJSONArray("docs").put(CashDesk.heldSale(user));
        // a loyalty integration without settings
        company.put("loyalty", new JSONObject().put("_id", "5f0000000000000000000c01"));
        server = PosServer.start(0, seed);
        Screen.useServer(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSyncFillsTheCacheWithTaxesStoresAndClients() throws Exception {
        CashDesk.mainScreen(seed, () -> LibCache.getTaxes().size() == 3
                && LibCache.getStores().size() == 1 && !LibCache.getClients().isEmpty(), 30000);
        assertTrue(Screen.waitFor(() -> !LibCache.getDocuments().isEmpty() && !LibCache.getProducts().isEmpty(), 30000));
        assertEquals(40, LibCache.getProduct(MILK).getStockFor(STORE), 0.001);
        assertEquals(user.getLong("created"), LibApp.getPreferences().getLong("pref_owner_created", 0));
    }
}
