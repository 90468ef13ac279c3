package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import posserver.PosServer;
import printer2.LibCache;

/** A sale the server holds, listed under the drawer's documents row, opened and returned. */
@RunWith(RobolectricTestRunner.class)
public class ReturnBySaleTest {

    private static final String CLIENT = "5f0000000000000000000001";
    private PosServer server;
    private JSONObject seed;

    @Before
    public void startServer() throws Exception {
        seed = PosServer.readSeed(null);
        JSONObject user = seed.getJSONArray("users").getJSONObject(0);
        JSONObject company = seed.getJSONObject("companies").getJSONObject(CLIENT);
        company.getJSONArray("shifts").put(new JSONObject()
                .put("_id", "5f0000000000000000000901").put("_client", CLIENT).put("_user", user.getString("_id"))
                .put("_register", "5f0000000000000000000501").put("_store", "5f0000000000000000000201")
                .put("number", "1").put("open", 1704067200L).put("closed", JSONObject.NULL).put("money_start", 5000));
        company.getJSONArray("docs").put(new JSONObject()
                .put("_id", "5f0000000000000000000a01").put("type", "sales").put("number", "17").put("uuid", "sale-17")
                .put("date", System.currentTimeMillis() / 1000).put("_user", user.getString("_id"))
                .put("_register", "5f0000000000000000000501").put("_shift", "5f0000000000000000000901")
                .put("from", new JSONObject().put("_id", "5f0000000000000000000201").put("name", "Main store").put("type", "stores"))
                .put("to", new JSONObject().put("_id", "5f0000000000000000000801").put("name", "Walk-in customer").put("type", "clients"))
                .put("sub", 178).put("sum", 178).put("cash", 178).put("qty", -2)
                .put("payments", new JSONObject().put("orders_sum", 178).put("paid", true))
                .put("products", new JSONArray().put(new JSONObject()
                        .put("_id", "5f0000000000000000000701").put("qty", -2).put("price", 89).put("sub", 178).put("sum", 178)
                        .put("product", new JSONObject().put("name", "Milk 1 l").put("unit", "pcs").put("type", "inventory")))));
        server = PosServer.start(0, seed);
        Screen.useServer(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSaleFromTheDocumentsRowIsReturned() throws Exception {
        ActMain main = CashDesk.signIn(seed, () -> LibCache.hasSyncTimestamp() && !LibCache.getDocuments().isEmpty());

        // the drawer's documents row lists the sale under today
        CashDesk.pressDrawerRow(main, R.id.menu_docs);
        assertTrue(Screen.waitFor(() -> main.findViewById(R.id.doc_list) != null
                && ((ExpandableListView) main.findViewById(R.id.doc_list)).getExpandableListAdapter() != null
                && ((ExpandableListView) main.findViewById(R.id.doc_list)).getExpandableListAdapter().getChildrenCount(0) == 1, 20000));
        ExpandableListView docs = main.findViewById(R.id.doc_list);

        // the sale opens in the detail screen, whose menu starts its return
        docs.performItemClick(null, docs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActDetail.class.getName(), detail.getComponent().getClassName());
        ActDetail detailScreen = Robolectric.buildActivity(ActDetail.class, detail).setup().get();
        Screen.settle(2000);
        detailScreen.findViewById(R.id.btn_action).performClick();
        Screen.settle(300);
        Screen.pressRow(R.id.action_return);
        Intent returnIntent = shadowOf(detailScreen).getNextStartedActivityForResult().intent;
        assertEquals(ActReturnBySale.class.getName(), returnIntent.getComponent().getClassName());

        // the return of the checked line ends as a sale return the server holds
        ActivityController<ActReturnBySale> controller = Robolectric.buildActivity(ActReturnBySale.class, returnIntent).setup();
        controller.get().findViewById(R.id.btn_return).performClick();
        assertTrue(Screen.waitFor(() -> controller.get().isFinishing(), 20000));
        JSONObject saved = null;
        JSONArray held = server.getDocuments(CLIENT);
        for (int i = 0; i < held.length(); i++) {
            if ("return_sales".equals(held.getJSONObject(i).optString("type"))) saved = held.getJSONObject(i);
        }
        assertNotNull(saved);
        assertEquals("5f0000000000000000000a01", saved.getString("sale_doc_id"));
        assertEquals(178, saved.getDouble("sum"), 0.001);
    }
}
