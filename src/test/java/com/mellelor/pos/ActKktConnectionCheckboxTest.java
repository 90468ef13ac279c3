/*
 * An end-to-end test starts the app's server seeded for Ukraine and mounts a CheckboxServer on it.
 * It links the register through the settings screens, first with a wrong password and then with
 * the right one, and then sells through the cash desk. The receipts recorded for license LIC-1 are
 * read back after each sale. The server's document count is the signal that each sale is done, and
 * the third sale, made with the fiscal switch off, shows that a document can be saved without a
 * receipt.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.KktHelper;

import checkboxserver.CheckboxServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/**
 * In Ukraine, the settings' register list links a Checkbox cloud register (its stand-in behind the
 * app's server; a wrong password is refused); the cash desk's shift opens the register's shift and,
 * with nothing else chosen, each sale is a receipt there: paid in cash with change, then by card;
 * with the payment panel's fiscal switch off a sale is only saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionCheckboxTest {

    @Test
    public void linksTheRegisterAndItTakesTheSales() throws Exception {
        PosServer server = PosServer.start(0, CashDesk.seedIn("country_UA"));
        try {
            // Mounted on the app's server rather than started on its own, so the single
            // server.stop() in finally is the only shutdown.
            CheckboxServer checkbox = CheckboxServer.mount(server);
            // Receipts are later looked up by this license key, LIC-1.
            checkbox.addCashRegister("LIC-1", "cashier", "secret", "Corner Shop", "12345678", "123456789012");
            Screen.useServer(server);
            ActMain main = CashDesk.signIn(CashDesk.seedIn("country_UA"));
            ActKktConnection registers = CashDesk.registers(main);
            registers.findViewById(R.id.btn_checkbox).performClick();
            ActKktConnectionCheckbox screen = CashDesk.started(registers, ActKktConnectionCheckbox.class);
            ((TextInputEditText) screen.findViewById(R.id.kkt_license_input)).setText("LIC-1");
            ((TextInputEditText) screen.findViewById(R.id.kkt_login_input)).setText("cashier");
            ((TextInputEditText) screen.findViewById(R.id.kkt_password_input)).setText("not-secret");
            // The first connect uses a wrong password and must be refused with the message awaited
            // next.
            screen.findViewById(R.id.btn_connect).performClick();
            // The refusal must surface as this dialog text within 15000 ms.
            assertTrue(Screen.waitFor(() -> Screen.shows("Wrong license key, login or password"), 15000));
            Screen.press(screen.getString(R.string.button_ok));
            // Pressing OK on the refusal must leave the screen open for a retry.
            assertFalse(screen.isFinishing());
            ((TextInputEditText) screen.findViewById(R.id.kkt_password_input)).setText("secret");
            screen.findViewById(R.id.btn_connect).performClick();
            // The expected text is read into a local before the wait, and that local is what the
            // lambda compares against.
            String connected = screen.getString(R.string.checkbox_connected);
            assertTrue(Screen.waitFor(() -> Screen.shows(connected), 15000));
            Screen.press(screen.getString(R.string.button_ok));
            CashDesk.handBack(registers, screen);
            // The register type stored once the link is kept must be 6.
            assertEquals(6, KktHelper.getKktType());

            View desk = CashDesk.openShift(main);
            // The seeded cart of Milk and Cheese is worth 338; tendering 500 in cash should leave
            // 162 in change.
            CashDesk.sell(desk, "500");
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 1, 20000));
            // Each receipt wraps its data under doc; index 0 is the cash sale, read only after the
            // server's first document exists.
            JSONObject cash = checkbox.getReceipts("LIC-1").getJSONObject(0).getJSONObject("doc");
            JSONArray products = cash.getJSONArray("products");
            assertEquals(2, products.length());
            assertTrue(products.getJSONObject(0).getJSONObject("product").getString("name").startsWith("Milk"));
            assertTrue(products.getJSONObject(1).getJSONObject("product").getString("name").startsWith("Cheese"));
            assertEquals(338, cash.getDouble("sum"), 0.001);
            assertEquals(500, cash.getDouble("cash"), 0.001);
            // Worked example: change = cash − sum = 500 − 338 = 162.
            assertEquals(162, cash.getDouble("change"), 0.001);

            // With no cash amount the sale goes by card, so the second receipt has one order with
            // cash false and a sum of 338.
            CashDesk.sell(desk, null);
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 2, 20000));
            JSONArray orders = checkbox.getReceipts("LIC-1").getJSONObject(1).getJSONObject("doc").getJSONArray("orders");
            assertEquals(1, orders.length());
            assertFalse(orders.getJSONObject(0).getBoolean("cash"));
            assertEquals(338, orders.getJSONObject(0).getDouble("sum"), 0.001);

            // with the panel's fiscal switch turned off the sale is only saved
            CashDesk.toPayment(desk);
            View fiscal = desk.findViewById(R.id.payment_fiscal);
            // The fiscal switch must be visible on the payment panel for this register before it
            // can be turned off.
            assertEquals(View.VISIBLE, fiscal.getVisibility());
            fiscal.performClick();
            desk.findViewById(R.id.payment_confirm).performClick();
            // The server still gets its third document, but the receipt count stays at 2, so
            // nothing was sent to the register.
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 3, 20000));
            assertEquals(2, checkbox.getReceipts("LIC-1").length());
        } finally {
            server.stop();
        }
    }
}
