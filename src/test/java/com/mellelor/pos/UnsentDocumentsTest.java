/*
 * Runs ServiceSync directly on a register cache holding three documents: a new sale, a sale the
 * server already holds and a sale return. The server is mounted to refuse every sale return, and a
 * counter records each attempt. Sign-in credentials and the company are written to preferences,
 * and LibCache is opened for that company before the documents go in. The test waits for one
 * refusal and a single document left in the cache, which must be the refused return. It also
 * checks that the server holds the new sale exactly once.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.Client;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model.Store;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;

import com.mellelor.pos.lib.LibApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;
import printer2.LibCache;

/**
 * The sync service sends the documents the register holds, oldest first: one the server takes or
 * already holds (409) leaves the cache, one it refuses stays there for the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnsentDocumentsTest {

    private static final String COMPANY = "5f0000000000000000000001";
    private static final String CLIENT = "5f0000000000000000000801";
    private static final String STORE = "5f0000000000000000000201";
    private PosServer server;
    /** Held here: the sync's handler holds its service only weakly. */
    private ServiceSync sync;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aRefusedDocumentStaysQueued() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        // The server already holds a sale with uuid held-1, so sending the cache's held-1 meets a
        // document it has.
        seed.getJSONObject("companies").getJSONObject(COMPANY).getJSONArray("docs")
                .put(new JSONObject().put("_id", "5f0000000000000000000a09").put("type", "sales").put("uuid", "held-1"));
        server = PosServer.start(0, seed);
        // the server refuses every sale return
        AtomicInteger refused = new AtomicInteger();
        // Each post to the return-sales path is answered with status false; the counter lets the
        // wait confirm that one attempt was made.
        server.mount("/api/" + COMPANY + "/docs/return_sales", exchange -> {
            refused.incrementAndGet();
            CashDesk.reply(exchange, "{\"status\":false,\"error\":\"422\"}");
        });
        Screen.useServer(server);
        JSONObject user = seed.getJSONArray("users").getJSONObject(0);
        // The sync reads these credentials and the company from preferences, so the test writes
        // them without going through the sign-in screen.
        LibApp.getPreferences().edit().putString("pref_login", user.getString("email"))
                .putString("pref_pass", user.getString("password")).putString("pref_client", COMPANY).commit();
        LibCache.init(RuntimeEnvironment.getApplication(), COMPANY);
        // The order is new, held, refused, so the refusal comes last, after the other two have
        // been sent.
        LibCache.updateDocuments(new ArrayList<>(Arrays.asList(
                document(OperationType2.SALE, "new-1"), document(OperationType2.SALE, "held-1"),
                document(OperationType2.RETURN_SALE, "refused-1"))));

        // create() and startCommand(0, 1) run onCreate and onStartCommand with flags 0 and start
        // id 1, as Android would.
        sync = Robolectric.buildService(ServiceSync.class).create().startCommand(0, 1).get();
        // Both conditions are needed: one refusal, and only the refused document left in the
        // cache.
        assertTrue(Screen.waitFor(() -> refused.get() == 1 && LibCache.getDocuments().size() == 1, 40000));
        List<Receipt> left = LibCache.getDocuments();
        assertEquals("refused-1", left.get(0).getUuid());
        int sent = 0;
        // Counts the stored documents with uuid new-1; exactly one shows it was posted once and
        // not repeated.
        for (int i = 0; i < server.getDocuments(COMPANY).length(); i++) {
            sent += "new-1".equals(server.getDocuments(COMPANY).getJSONObject(i).optString("uuid")) ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    /**
     * A one-line receipt for milk at 89. A sale moves stock from the store to the client, and a
     * return moves it back the other way. recalculate runs after the products and parties are set,
     * so the totals include the line.
     */
    private static Receipt document(OperationType2 type, String uuid) {
        Receipt doc = new Receipt(new OperationTypeInfo(type));
        doc.setUuid(uuid);
        Product milk = new Product("5f0000000000000000000701", "Milk 1 l");
        milk.setPrice(89);
        doc.setProducts(new ArrayList<>(Arrays.asList(new SaleItem(milk))));
        Client client = new Client(CLIENT, "Walk-in customer");
        Store store = new Store(STORE, "Main store");
        doc.setSource(type == OperationType2.SALE ? store : client);
        doc.setTarget(type == OperationType2.SALE ? client : store);
        doc.recalculate();
        return doc;
    }
}
