package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/**
 * Sales on the cash desk: products paid in cash with change, then by card, end on the server with
 * their cash, change and payments.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    private static final String COMPANY = "5f0000000000000000000001";
    /** seed.json's "Bank card" account. */
    private static final String CARD_ACCOUNT = "5f0000000000000000000402";

    @Rule
    public final CashDesk.Server server = new CashDesk.Server();

    @Test
    public void salesPaidInCashAndByCardAreSentWithTheirPayments() throws Exception {
        // the drawer opens the cash desk
        ActMain main = CashDesk.signIn(PosServer.readSeed(null));
        Fragment content = main.getSupportFragmentManager().findFragmentByTag("content");
        assertTrue(content instanceof MainFragment);
        View screen = content.getView();
        assertNotNull(screen);

        // no shift is open yet: the empty panel opens one on the user's register
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_container).getVisibility());
        CashDesk.openShift(main);

        // 55 + 249 + 2 x 89 = 482, paid with 1000 in cash: 518 back
        RecyclerView products = screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 5000));
        for (String name : new String[] {"Bread", "Cheese", "Milk", "Milk"}) {
            CashDesk.add(products, name);
        }
        CashDesk.openPayment(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_panel).getVisibility());
        ((EditText) screen.findViewById(R.id.payment_cash)).setText("1000");
        assertEquals("518.00", ((TextView) screen.findViewById(R.id.payment_change)).getText().toString());
        screen.findViewById(R.id.payment_confirm).performClick();

        assertTrue(Screen.waitFor(() -> server.get().getDocuments(COMPANY).length() == 1, 20000));
        JSONObject cash = server.get().getDocuments(COMPANY).getJSONObject(0);
        assertEquals(cash.toString(), 3, cash.getJSONArray("products").length());
        assertEquals(482, cash.getDouble("sum"), 0.001);
        assertEquals(1000, cash.getDouble("cash"), 0.001);
        assertEquals(518, cash.getDouble("change"), 0.001);
        assertEquals(0, cash.getDouble("bonus_spent"), 0.001);
        assertEquals(0, cash.getDouble("bonus_discount"), 0.001);
        assertTrue(cash.getJSONArray("orders").getJSONObject(0).getBoolean("cash"));

        // Milk and Cheese by card, past the cash desk's 5 s guard against a double payment
        CashDesk.sell(screen, null);
        assertTrue(Screen.waitFor(() -> server.get().getDocuments(COMPANY).length() == 2, 20000));
        JSONObject card = server.get().getDocuments(COMPANY).getJSONObject(1);
        assertEquals(338, card.getDouble("sum"), 0.001);
        JSONArray orders = card.getJSONArray("orders");
        assertEquals(card.toString(), 1, orders.length());
        assertFalse(orders.getJSONObject(0).getBoolean("cash"));
        assertEquals(CARD_ACCOUNT, orders.getJSONObject(0).getString("store"));
        assertEquals(338, orders.getJSONObject(0).getDouble("sum"), 0.001);
    }
}
