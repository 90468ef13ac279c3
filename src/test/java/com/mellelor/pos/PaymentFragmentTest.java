/*
 * Pays a client's unpaid sale in cash from the debt payment screen. The test adds one unpaid 350
 * sale addressed to the seed's second client and starts a PosServer on that seed. It signs the app
 * in as the seed's first user, caches one register, and then opens ActDetail for that client.
 * Tapping the only payment row and confirming must leave the server holding exactly one cash order
 * for the sale's full sum, tied to the client, and must empty the list. The server, preferences
 * and cache must all be set up before the activity is built.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Client;
import app.model.Receipt2;
import app.model.TaggedValue;

import com.mellelor.pos.lib.LibApp;

import java.util.ArrayList;

import org.json.JSONArray;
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
 * The debt payment screen, opened for a client as the client list opens it (ActDetail), pays the
 * client's unpaid sale in cash: the server stand-in holds the money order.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {

    private static final String COMPANY = "5f0000000000000000000001";
    private static final String REGISTER = "5f0000000000000000000501";
    /**
     * The sale's own id, which the order the server records must name as its doc_id.
     */
    private static final String SALE = "5f0000000000000000000901";

    /**
     * Stays null if the test fails before the server starts, so stopServer checks for null before
     * stopping it.
     */
    private PosServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void anUnpaidSaleIsPaidInCash() throws Exception {
        // The seed is edited before the server starts, so the server starts with the added sale.
        JSONObject seed = PosServer.readSeed(null);
        JSONObject company = seed.getJSONObject("companies").getJSONObject(COMPANY);
        JSONObject client = company.getJSONArray("clients").getJSONObject(1);
        // The sale is marked unpaid (paid false, orders_sum 0), and its "to" copies the client's
        // id and name so that it belongs to that client.
        company.getJSONArray("docs").put(new JSONObject().put("_id", SALE).put("type", "sales")
                .put("number", "7").put("date", 1704153600L).put("sum", 350).put("status", true)
                .put("from", new JSONObject().put("_id", "5f0000000000000000000201").put("name", "Main store").put("type", "stores"))
                .put("to", new JSONObject().put("_id", client.getString("_id")).put("name", client.getString("name")).put("type", "clients"))
                .put("payments", new JSONObject().put("paid", false).put("orders_sum", 0)));
        server = PosServer.start(0, seed);
        // Writes the server's address into the app's preferences, so the app's requests go to this
        // server.
        Screen.useServer(server);
        JSONObject user = seed.getJSONArray("users").getJSONObject(0);
        // Uses the seed's first user's credentials with the company and register ids; commit
        // writes them synchronously, so they are in place when the activity sets up.
        LibApp.getPreferences().edit().putString("pref_login", user.getString("email"))
                .putString("pref_pass", user.getString("password")).putString("pref_client", COMPANY)
                .putString("pref_register_id", REGISTER).commit();
        LibCache.init(RuntimeEnvironment.getApplication(), COMPANY);
        Receipt2 register = new Receipt2("Register 1", REGISTER);
        register.setAccountId("5f0000000000000000000401");
        ArrayList registers = new ArrayList();
        registers.add(register);
        LibCache.saveRegisters(registers);

        // Makes binding the card terminal's service fail, so a cash payment is the one that gets
        // made.
        Screen.withoutCardTerminalApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActDetail.class)
                .putExtra("arg_object", new TaggedValue(TaggedValue.EntryKind.CLIENT, Client.fromJson(client)));
        ActDetail main = Robolectric.buildActivity(ActDetail.class, intent).setup().get();
        RecyclerView list = main.findViewById(R.id.uiPaymentRecyclerView);
        // Runs the main looper for up to 20 s until the sale's row is bound.
        assertTrue(Screen.waitFor(() -> list.getChildCount() == 1, 20000));

        list.getChildAt(0).findViewById(R.id.uiPaymentRoot).performClick();
        main.findViewById(R.id.payment_confirm).performClick();
        // Polls the server until it holds exactly one order for the company.
        assertTrue(Screen.waitFor(() -> server.getOrders(COMPANY).length() == 1, 20000));

        JSONObject order = server.getOrders(COMPANY).getJSONObject(0);
        assertEquals(SALE, order.getString("doc_id"));
        assertEquals(350, order.getDouble("sum"), 0.001);
        assertTrue(order.getBoolean("cash"));
        assertEquals(client.getString("_id"), order.getJSONObject("contragent").getString("_id"));
        // Once paid, the sale leaves the list of debts.
        assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000));
    }
}
