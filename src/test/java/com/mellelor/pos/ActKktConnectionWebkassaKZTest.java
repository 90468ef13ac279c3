package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.WebKassaApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import posserver.PosServer;
import webkassaserver.WebKassaServer;

/**
 * The WebKassa connection screen, opened as ActKktConnection opens it, signs in to WebKassa (its
 * stand-in behind the app's server), keeps the token and the account's cashbox and closes with
 * RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionWebkassaKZTest {

    @Test
    public void signsInAndKeepsTheCashbox() throws Exception {
        PosServer server = PosServer.start(0);
        try {
            WebKassaServer webKassa = WebKassaServer.mount(server);
            webKassa.addAccount("cashier@example.kz", "secret");
            webKassa.addCashbox("cashier@example.kz", "SWK00001", "Main");
            Screen.useServer(server);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktConnectionWebkassaKZ.class);
            ActKktConnectionWebkassaKZ activity = Robolectric.buildActivity(ActKktConnectionWebkassaKZ.class, intent).setup().get();
            ((TextInputEditText) activity.findViewById(R.id.kkt_connection_webkassa_first_input)).setText("cashier@example.kz");
            ((TextInputEditText) activity.findViewById(R.id.kkt_connection_webkassa_second_input)).setText("secret");
            ((TextInputEditText) activity.findViewById(R.id.kkt_connection_webkassa_kz_cashbox_input)).setText("Main");
            activity.findViewById(R.id.fab).performClick();

            assertTrue(Screen.waitFor(activity::isFinishing, 15000));
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            assertTrue(WebKassaApi.hasToken());
            assertEquals("SWK00001", WebKassaApi.getCashboxUniqueNumber());
        } finally {
            server.stop();
        }
    }
}
