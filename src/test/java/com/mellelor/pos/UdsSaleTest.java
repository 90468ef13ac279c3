package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mellelor.pos.lib.LibApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import uds.server.UdsApiServer;

/**
 * A sale with UDS points: the customer's card code found in the bonus dialog before the payment,
 * the sum less the points paid, and the purchase with the points spent posted to UDS before the
 * sale is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class UdsSaleTest {

    private PosServer server;
    private UdsApiServer uds;

    @After
    public void stopServers() {
        server.stop();
        uds.stop();
    }

    @Test
    public void pointsArePostedBeforeTheSaleIsStored() throws Exception {
        uds = new UdsApiServer();
        uds.setCredentials("company-1", "key-1");
        uds.addCustomer(new UdsApiServer.Customer("u-1001", "123456789", "+79123456789", "Ivan", 1001L, 300.0, 0.0, 5.0, null));
        uds.setSettings(new JSONObject("{\"baseDiscountPolicy\":\"CHARGE_SCORES\",\"purchaseByPhone\":true,"
                + "\"usePointsByPhone\":true,\"loyaltyProgramSettings\":{\"maxScoresDiscount\":30,\"rate\":1}}"));
        uds.start();
        LibApp.getPreferences().edit().putString("pref_uds_api_url", uds.getBaseUrl()).commit();
        JSONObject seed = PosServer.readSeed(null);
        seed.getJSONArray("users").getJSONObject(0).put("uds_company_id", "company-1").put("uds_api_key", "key-1");
        server = PosServer.start(0, seed);
        ActMain main = CashDesk.saleStarted(server, seed);

        DialogFragment bonus = CashDesk.bonusDialog(main);
        ((EditText) bonus.getDialog().findViewById(R.id.bonus_code_input)).setText("123456789");
        bonus.getDialog().findViewById(R.id.btn_bonus_submit_code).performClick();
        // The found panel becomes visible only after the lookup of the card code returns.
        assertTrue(Screen.waitFor(() -> bonus.getDialog().findViewById(R.id.bonus_panel_found).isShown(), 10000));
        ((EditText) bonus.getDialog().findViewById(R.id.bonus_amount_input)).setText("10");
        bonus.getDialog().findViewById(R.id.btn_bonus_apply_amount).performClick();

        JSONObject doc = CashDesk.paidDocument(main, server);
        // For example, a sub of 144 must give an order sum of 134.
        assertEquals(doc.getDouble("sub") - 10.0, doc.getJSONArray("orders").getJSONObject(0).getDouble("sum"), 0.001);
        // The last request is taken, so the points are posted after any lookup requests the dialog
        // made.
        String operation = uds.getRequests().get(uds.getRequests().size() - 1);
        assertTrue(operation, operation.startsWith("POST operations"));
        // The request body is the JSON that begins at the first '{' of the recorded line.
        assertEquals(10.0, new JSONObject(operation.substring(operation.indexOf('{')))
                .getJSONObject("receipt").getDouble("points"), 0.001);
    }
}
