package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import printer2.LibCache;

/**
 * Sales on the cash desk: products paid in cash with change, then by card, end on the server with
 * their cash, change and payments.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    private static final String COMPANY = "5f0000000000000000000001";
    /** seed.json's "Bank card" account. */
    private static final String CARD_ACCOUNT = "5f0000000000000000000402";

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
    public void salesPaidInCashAndByCardAreSentWithTheirPayments() throws Exception {
        Activity start = Screen.signIn(user.getString("email"), user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(start).getNextStartedActivity();
        Screen.startSync();
        assertTrue(Screen.waitFor(LibCache::hasSyncTimestamp, 30000));

        // the drawer opens the cash desk
        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        Screen.settle(500);
        Fragment content = main.getSupportFragmentManager().findFragmentByTag("content");
        assertTrue(content instanceof MainFragment);
        View screen = content.getView();
        assertNotNull(screen);

        // no shift is open yet: the empty panel opens one on the user's register
        View empty = screen.findViewById(R.id.empty_container);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        View pay = screen.findViewById(R.id.add_to_cart);
        assertTrue(Screen.waitFor(() -> pay.getVisibility() == View.VISIBLE, 20000));

        // 55 + 249 + 2 x 89 = 482, paid with 1000 in cash: 518 back
        RecyclerView products = screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 5000));
        for (String name : new String[] {"Bread", "Cheese", "Milk", "Milk"}) {
            add(products, name);
        }
        // on a phone the first press hides the catalogue, the second goes on to payment
        pay.performClick();
        pay.performClick();
        Screen.settle(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_panel).getVisibility());
        ((EditText) screen.findViewById(R.id.payment_cash)).setText("1000");
        assertEquals("518.00", ((TextView) screen.findViewById(R.id.payment_change)).getText().toString());
        screen.findViewById(R.id.payment_confirm).performClick();

        assertTrue(Screen.waitFor(() -> server.getDocuments(COMPANY).length() == 1, 20000));
        JSONObject cash = server.getDocuments(COMPANY).getJSONObject(0);
        assertEquals(cash.toString(), 3, cash.getJSONArray("products").length());
        assertEquals(482, cash.getDouble("sum"), 0.001);
        assertEquals(1000, cash.getDouble("cash"), 0.001);
        assertEquals(518, cash.getDouble("change"), 0.001);
        assertEquals(0, cash.getDouble("bonus_spent"), 0.001);
        assertEquals(0, cash.getDouble("bonus_discount"), 0.001);
        assertTrue(cash.getJSONArray("orders").getJSONObject(0).getBoolean("cash"));

        // Milk and Cheese by card, past the cash desk's 5 s guard against a double payment
        Screen.settle(5000);
        add(products, "Milk");
        add(products, "Cheese");
        pay.performClick();
        pay.performClick();
        Screen.settle(300);
        screen.findViewById(R.id.payment_card).performClick();
        assertTrue(Screen.waitFor(() -> server.getDocuments(COMPANY).length() == 2, 20000));
        JSONObject card = server.getDocuments(COMPANY).getJSONObject(1);
        assertEquals(338, card.getDouble("sum"), 0.001);
        JSONArray orders = card.getJSONArray("orders");
        assertEquals(card.toString(), 1, orders.length());
        assertFalse(orders.getJSONObject(0).getBoolean("cash"));
        assertEquals(CARD_ACCOUNT, orders.getJSONObject(0).getString("store"));
        assertEquals(338, orders.getJSONObject(0).getDouble("sum"), 0.001);
    }

    /** Taps the catalogue's row of the product, scrolled into view. */
    static void add(RecyclerView products, String name) throws InterruptedException {
        for (int at = 0; at < products.getAdapter().getItemCount(); at++) {
            products.scrollToPosition(at);
            Screen.settle(50);
            for (int i = 0; i < products.getChildCount(); i++) {
                TextView row = (TextView) products.getChildAt(i);
                if (row.getText().toString().startsWith(name)) {
                    row.performClick();
                    Screen.settle(300);
                    return;
                }
            }
        }
        throw new AssertionError("no product " + name);
    }
}
