package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.LibApp;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.model.Receipt;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;
import app.payment.OdengiApi;
import odengiserver.OdengiServer;

/**
 * The O!Dengi QR connection screen, opened from the main screen's QR payments row, checks the
 * merchant's SID and password against the wallet (its stand-in, named by the "pref_qr_o_dengi_url"
 * setting) and the main screen keeps them; with them OdengiApi creates an invoice for a receipt and,
 * once the customer has paid it, sees the approved payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ActQrConnectionODengiTest {

    @Test
    public void connectsThenInvoiceIsPaid() throws Exception {
        OdengiServer server = OdengiServer.start();
        try {
            server.addMerchant("M100", "secret");
            LibApp.getPreferences().edit().putString("pref_qr_o_dengi_url", server.getApiUrl()).commit();

            // opened from the main screen's QR payments row
            Screen.withoutCardTerminalApp();
            ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
            main.selectMenuItem(R.id.menu_qrContext);
            Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
            ActivityController<ActQrConnectionODengi> controller = Robolectric.buildActivity(ActQrConnectionODengi.class, intent).setup();
            ActQrConnectionODengi activity = controller.get();
            ((TextInputEditText) activity.findViewById(R.id.sidInput)).setText("M100");
            ((TextInputEditText) activity.findViewById(R.id.passwordInput)).setText("secret");
            activity.findViewById(R.id.apply_btn).performClick();
            // the screen finishes with its progress frame still up; it is destroyed as Android does
            // with a finished activity, without running the looper further while it is finishing
            long end = System.currentTimeMillis() + 15000;
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                if (Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(20);
                } else {
                    Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            Shadows.shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Shadows.shadowOf(activity).getResultIntent());
            assertEquals("M100", OdengiApi.getSid());

            Receipt receipt = new Receipt(new OperationTypeInfo(OperationType2.SALE));
            receipt.setSum(150.5);
            AtomicReference<JSONObject> invoice = new AtomicReference<>();
            OdengiApi.createInvoice(receipt, callback(invoice));
            assertTrue(Screen.waitFor(() -> invoice.get() != null, 15000));
            JSONObject data = invoice.get().getJSONObject("data");
            assertEquals(15050, data.getInt("amount"));
            String invoiceId = data.getString("invoice_id");

            AtomicReference<JSONObject> status = new AtomicReference<>();
            OdengiApi.checkStatusByInvoice(invoiceId, receipt.getUuid(), callback(status));
            assertTrue(Screen.waitFor(() -> status.get() != null, 15000));
            assertEquals(0, status.get().getJSONObject("data").getJSONArray("payments").length());

            assertTrue(server.pay(invoiceId));
            status.set(null);
            OdengiApi.checkStatusByInvoice(invoiceId, receipt.getUuid(), callback(status));
            assertTrue(Screen.waitFor(() -> status.get() != null, 15000));
            assertEquals("approved", status.get().getJSONObject("data").getJSONArray("payments").getJSONObject(0).getString("status"));
        } finally {
            server.stop();
        }
    }

    private static OdengiApi.PaymentCallback callback(AtomicReference<JSONObject> answer) {
        return new OdengiApi.PaymentCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer.set(result);
            }

            @Override
            public void onError(String code, String description) {
                throw new AssertionError("error " + code + " " + description);
            }
        };
    }
}
