/*
 * Turns on the bonus program with a payment cap of 50 and a redemption rate of 100. It gives the
 * second seed client the bonus loyalty type and 100 points. The client is picked through the
 * autocomplete, 20 points are applied in the bonus dialog, and the stored document is checked for
 * the bonus sum and the reduced order.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.model.Client;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/**
 * A sale with the own bonus program: the client picked at the cash desk, the bonus dialog that
 * stands before the payment takes part of the sum in points, and the sale is paid and stored with
 * the document it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusSaleTest {

    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pointsPayPartOfTheSale() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        JSONObject company = seed.getJSONObject("companies").getJSONObject(CashDesk.COMPANY);
        company.getJSONObject("data").getJSONObject("settings").put("bonus_program",
                new JSONObject("{\"enabled\": true, \"payment_max_rate\": 50, \"redemption_rate\": 100}"));
        // Index 1 is the client that the typed "Ivan" must find, as the assertion below confirms
        // by name.
        company.getJSONArray("clients").getJSONObject(1).put("loyalty_type", "bonus").put("bonus_balance", 100);
        server = PosServer.start(0, seed);
        ActMain main = CashDesk.saleStarted(server, seed);
        AutoCompleteTextView clientField = CashDesk.screen(main).findViewById(R.id.edit_client_auto);
        clientField.setText("Ivan");
        // Waits until the suggestions narrow to exactly one entry.
        assertTrue(Screen.waitFor(() -> clientField.getAdapter().getCount() == 1, 10000));
        assertEquals("Ivan Regular", ((Client) clientField.getAdapter().getItem(0)).getName());
        // Calls the listener directly, as a tap on the first suggestion would.
        clientField.getOnItemClickListener().onItemClick(null, clientField, 0, 0);

        DialogFragment bonus = CashDesk.bonusDialog(main);
        // The found panel is shown only once the client's bonus data is in the dialog.
        assertTrue(Screen.waitFor(() -> bonus.getDialog().findViewById(R.id.bonus_panel_found).isShown(), 10000));
        ((EditText) bonus.getDialog().findViewById(R.id.bonus_amount_input)).setText("20");
        bonus.getDialog().findViewById(R.id.btn_bonus_apply_amount).performClick();

        JSONObject doc = CashDesk.paidDocument(main, server);
        assertEquals(20.0, doc.getJSONObject("bonusToApply").getDouble("sum"), 0.001);
        // The order pays only what the points leave: for a subtotal of 150, the order sum would be
        // 130.
        assertEquals(doc.getDouble("sub") - 20.0, doc.getJSONArray("orders").getJSONObject(0).getDouble("sum"), 0.001);
    }
}
