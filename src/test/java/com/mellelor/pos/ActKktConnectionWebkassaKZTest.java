/*
 * Links a WebKassa account from the Kazakhstan register list and checks that later cash-desk sales
 * become checks on that account's cashbox. One PosServer is seeded for the KZ country, and a
 * WebKassaServer mounted on it holds one account and one cashbox. The test drives the connection
 * screen twice: a wrong password must leave it open with an error toast, and the right one must
 * finish it and store the cashbox number. Two sales follow, and each check is looked up in
 * WebKassa by the uuid of the server document for that sale.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.WebKassaApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;
import webkassaserver.WebKassaServer;

/**
 * In Kazakhstan, the settings' register list links WebKassa (its stand-in behind the app's server;
 * a wrong password is refused), keeping the token and the account's cashbox; each sale of the cash
 * desk is a check on that cashbox: paid in cash with change, then by card.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionWebkassaKZTest {

    @Test
    public void linksTheCashboxAndItTakesTheSales() throws Exception {
        PosServer server = PosServer.start(0, CashDesk.seedIn("country_KZ"));
        // The finally block stops the server even when an assertion fails partway through.
        try {
            WebKassaServer webKassa = WebKassaServer.mount(server);
            webKassa.addAccount("cashier@example.kz", "secret");
            webKassa.addCashbox("cashier@example.kz", "SWK00001", "Main");
            Screen.useServer(server);
            ActMain main = CashDesk.signIn(CashDesk.seedIn("country_KZ"));
            ActKktConnection registers = CashDesk.registers(main);
            registers.findViewById(R.id.btn_webkassa).performClick();
            ActKktConnectionWebkassaKZ screen = CashDesk.started(registers, ActKktConnectionWebkassaKZ.class);
            ((TextInputEditText) screen.findViewById(R.id.kkt_connection_webkassa_first_input)).setText("cashier@example.kz");
            ((TextInputEditText) screen.findViewById(R.id.kkt_connection_webkassa_second_input)).setText("not-secret");
            ((TextInputEditText) screen.findViewById(R.id.kkt_connection_webkassa_kz_cashbox_input)).setText("Main");
            screen.findViewById(R.id.fab).performClick();
            // ShadowToast gives null before any toast is shown, and String.valueOf turns that into
            // "null", so the wait keeps polling instead of throwing.
            assertTrue(Screen.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong login or password"), 15000));
            assertFalse(screen.isFinishing());
            ((TextInputEditText) screen.findViewById(R.id.kkt_connection_webkassa_second_input)).setText("secret");
            screen.findViewById(R.id.fab).performClick();
            assertTrue(Screen.waitFor(screen::isFinishing, 15000));
            // Only the correct password reaches this line; the stored value must be the number
            // given to addCashbox, not the name "Main" typed on the screen.
            assertEquals("SWK00001", WebKassaApi.getCashboxUniqueNumber());
            // Once the linking screen's result is handed back to the register list, the saved
            // register type must be 5.
            CashDesk.handBack(registers, screen);
            assertEquals(5, KktHelper.getKktType());

            View desk = CashDesk.openShift(main);
            CashDesk.sell(desk, "500");
            // The sale is counted as done when the server holds exactly one document; that
            // document's uuid is the key for the check WebKassa received.
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 1, 20000));
            JSONObject cash = webKassa.getChecks("SWK00001").getJSONObject(server.getDocuments(CashDesk.COMPANY).getJSONObject(0).getString("uuid"));
            JSONArray positions = cash.getJSONArray("Positions");
            assertEquals(2, positions.length());
            assertTrue(positions.getJSONObject(0).getString("PositionName").startsWith("Milk"));
            assertTrue(positions.getJSONObject(1).getString("PositionName").startsWith("Cheese"));
            // Worked case: the two items total 338 and the cash paid is 500, so Change must be 500
            // − 338 = 162, with PaymentType 0 on this cash payment.
            assertEquals(338, cash.getDouble("Total"), 0.001);
            assertEquals(500, cash.getJSONArray("Payments").getJSONObject(0).getDouble("Sum"), 0.001);
            assertEquals(0, cash.getJSONArray("Payments").getJSONObject(0).getInt("PaymentType"));
            assertEquals(162, cash.getDouble("Change"), 0.001);

            // The second sale passes no cash amount, and its check must carry one payment of the
            // whole 338 with PaymentType 1, the card case.
            CashDesk.sell(desk, null);
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 2, 20000));
            // Index 1 is this sale's document, the second one the server stored.
            JSONObject card = webKassa.getChecks("SWK00001").getJSONObject(server.getDocuments(CashDesk.COMPANY).getJSONObject(1).getString("uuid"));
            assertEquals(338, card.getJSONArray("Payments").getJSONObject(0).getDouble("Sum"), 0.001);
            assertEquals(1, card.getJSONArray("Payments").getJSONObject(0).getInt("PaymentType"));
        } finally {
            server.stop();
        }
    }
}
