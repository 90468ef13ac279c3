package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.LibApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import odengiserver.OdengiServer;
import posserver.PosServer;
import printer2.LibCache;

/**
 * QR payments through the O!Dengi wallet (its stand-in, named by the "pref_qr_o_dengi_url"
 * setting): the drawer's QR payments row connects the merchant's account (a wrong password is
 * refused), and a sale paid by QR at the cash desk shows the invoice's QR and is stored as paid
 * once the customer has paid it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActQrConnectionODengiTest {

    private static final String COMPANY = "5f0000000000000000000001";

    @Test
    public void aSaleOfTwoProductsIsPaidByQr() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        seed.getJSONObject("companies").getJSONObject(COMPANY).getJSONObject("data").getJSONObject("settings")
                .getJSONObject("company").put("country", "country_KG").put("currency", "KGS");
        PosServer server = PosServer.start(0, seed);
        OdengiServer wallet = OdengiServer.start();
        try {
            Screen.useServer(server);
            wallet.addMerchant("M100", "secret");
            LibApp.getPreferences().edit().putString("pref_qr_o_dengi_url", wallet.getApiUrl()).commit();
            ActMain main = CashDesk.signIn(seed, () -> !LibCache.getProducts().isEmpty() && !LibCache.getClients().isEmpty());

            // the drawer's QR payments row, shown in Kyrgyzstan, opens the wallet connection
            ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("FrgMenuDrawer").getView();
            int row = 0;
            while (rows.getItemIdAtPosition(row) != R.id.menu_qrContext) {
                row++;
            }
            assertEquals(View.VISIBLE, rows.getAdapter().getView(row, null, rows).findViewById(R.id.menu_search).getVisibility());
            rows.performItemClick(null, row, R.id.menu_qrContext);
            Intent intent = shadowOf(main).getNextStartedActivity();
            ActivityController<ActQrConnectionODengi> controller = Robolectric.buildActivity(ActQrConnectionODengi.class, intent).setup();
            ActQrConnectionODengi connection = controller.get();
            ((TextInputEditText) connection.findViewById(R.id.sidInput)).setText("M100");
            ((TextInputEditText) connection.findViewById(R.id.passwordInput)).setText("not-secret");
            connection.findViewById(R.id.apply_btn).performClick();
            String refused = connection.getString(R.string.message_invalid_password);
            assertTrue(Screen.waitFor(() -> Screen.shows(refused), 15000));
            assertFalse(connection.isFinishing());
            Screen.press(connection.getString(R.string.ok));

            ((TextInputEditText) connection.findViewById(R.id.passwordInput)).setText("secret");
            connection.findViewById(R.id.apply_btn).performClick();
            // the screen closes its progress frame and finishes; it is destroyed as Android does
            // with a finished activity, without running the looper further while it is finishing
            long end = System.currentTimeMillis() + 15000;
            while (!connection.isFinishing() && System.currentTimeMillis() < end) {
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(20);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            assertTrue(connection.isFinishing());
            controller.pause().stop().destroy();
            assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
            shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(connection).getResultIntent());

            // the cash desk: a shift, two products, paid by QR
            View screen = CashDesk.openShift(main);
            CashDesk.firstTwoToPayment(screen);
            screen.findViewById(R.id.panel_pay_qrcode).performClick();

            // the invoice's QR is shown; the customer pays it and the sale is stored as paid
            ImageView qr = screen.findViewById(R.id.payment_qr_image);
            assertTrue(Screen.waitFor(() -> qr.getVisibility() == View.VISIBLE, 20000));
            assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
            JSONArray invoices = wallet.getInvoices();
            assertEquals(1, invoices.length());
            JSONObject invoice = invoices.getJSONObject(0);
            assertEquals(0, server.getDocuments(COMPANY).length());
            assertTrue(wallet.pay(invoice.getString("invoice_id")));
            assertTrue(Screen.waitFor(() -> server.getDocuments(COMPANY).length() > 0, 30000));
            JSONObject doc = server.getDocuments(COMPANY).getJSONObject(0);
            assertEquals(2, doc.getJSONArray("products").length());
            assertEquals(invoice.getInt("amount"), Math.round(doc.getDouble("sum") * 100));
            JSONObject order = doc.getJSONArray("orders").getJSONObject(0);
            assertFalse(order.getBoolean("cash"));
            assertEquals(invoice.getString("invoice_id"), order.getJSONObject("meta").getString("transactionKey"));
            assertEquals(View.GONE, qr.getVisibility());
        } finally {
            wallet.stop();
            server.stop();
        }
    }
}
