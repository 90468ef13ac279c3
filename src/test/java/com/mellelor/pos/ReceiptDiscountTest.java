/*
 * Gives a started sale a discount of 10 taken off the receipt's total, pays it, and checks the
 * sale the server stores. The discount must be stored as discount_sum, and the stored sum must be
 * the subtotal less those 10.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/** A sum taken off the receipt's total in the discount dialog is spread over the sale the server stores. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptDiscountTest {

    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSumOffTheReceiptLowersTheStoredSale() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        server = PosServer.start(0, seed);
        // CashDesk.saleStarted signs in and leaves a sale on the cart.
        ActMain main = CashDesk.saleStarted(server, seed);
        // the receipt's total on the cart's totals row, below its line
        RecyclerView cart = CashDesk.screen(main).findViewById(R.id.productListView);
        // Two adapter items: the product line and the totals row.
        assertTrue(Screen.waitFor(() -> cart.getAdapter().getItemCount() == 2, 5000));
        // Scrolling binds position 1, because findViewHolderForAdapterPosition returns null for an
        // unbound position.
        cart.scrollToPosition(1);
        Screen.settle(100);
        cart.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.totalView).performClick();
        assertTrue(Screen.waitFor(() -> CashDesk.shown(R.id.discount_key_1) != null, 10000));
        // Money mode makes the keys enter an amount, so keys 1 then 0 give 10.
        CashDesk.shown(R.id.radio_money).performClick();
        CashDesk.shown(R.id.discount_key_1).performClick();
        CashDesk.shown(R.id.discount_key_0).performClick();
        CashDesk.shown(R.id.dialog_result_ok).performClick();
        Screen.settle(300);

        // CashDesk.pay waits until the payment panel is visible.
        CashDesk.pay(main, () -> CashDesk.screen(main).findViewById(R.id.payment_panel).getVisibility() == View.VISIBLE);
        JSONObject doc = CashDesk.paidDocument(main, server);
        assertEquals(10.0, doc.getDouble("discount_sum"), 0.001);
        // For example, a subtotal of 100 must be stored with a sum of 90.
        assertEquals(doc.getDouble("sub") - 10.0, doc.getDouble("sum"), 0.001);
    }
}
