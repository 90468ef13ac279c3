/*
 * Starts a PosServer and mounts an Ofd24Server on it, with one account, cash register 12 and
 * section 5. The Ofd24Client is then pointed at the same login, password, register and section.
 * Authentication is checked through KktHelper's callback. After LibCache is initialised, a 500.0
 * debit document goes out through Ofd24Client.sendMoney, and the Ofd24Server must show an open
 * shift and 500.0 in cash for "kassa:12".
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.Document;
import app.model2.PaymentMethod;
import app.model2.TransactionType;
import app.ofd.Ofd24Client;

import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibUtils;

import ofd24server.Ofd24Server;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;

import printer2.LibCache;

/**
 * With the first OFD24 form linked (register and section kept as ActKktConnection keeps them), the
 * register signs in as the diagnostics do and a cash deposit is registered as the cash screen sends
 * it: OFD24 (its stand-in behind the app's server) opens the shift and takes the cash.
 */
@RunWith(RobolectricTestRunner.class)
public class Ofd24CashTest {

    @Test
    public void signsInAndRegistersADeposit() throws Exception {
        PosServer server = PosServer.start(0);
        try {
            Ofd24Server ofd = Ofd24Server.mount(server);
            ofd.addAccount("owner@example.kg", "secret", false);
            ofd.addKassa("owner@example.kg", 12, "Kassa 1", 2, 1);
            ofd.addSection("owner@example.kg", 5, "Shop");
            Screen.useServer(server);
            Ofd24Client.setLogin("owner@example.kg");
            Ofd24Client.setPassword("secret");
            // These ids match the register and section just added to the Ofd24Server.
            Ofd24Client.setKassaId(12);
            Ofd24Client.setSectionId(5);
            KktHelper.saveKktType(7);

            // Stays null until the callback runs, so waitFor polls for an answer, and the value is
            // asserted true only after that.
            Boolean[] signedIn = new Boolean[1];
            KktHelper.authenticate(RuntimeEnvironment.getApplication(), success -> signedIn[0] = success);
            assertTrue(Screen.waitFor(() -> signedIn[0] != null, 15000));
            assertTrue(signedIn[0]);

            LibCache.init(RuntimeEnvironment.getApplication(), LibUtils.getClient());
            Document deposit = new Document(new PaymentMethod(TransactionType.DEBIT));
            deposit.setSum(500.0);
            // The success callback stores "ok", and an error stores its code and message, so a
            // failure shows in the assertEquals message.
            String[] answer = new String[1];
            Ofd24Client.sendMoney(deposit, new Ofd24Client.ResultCallback() {
                @Override public void onSuccess(JSONObject response) {
                    answer[0] = "ok";
                }
                @Override public void onError(String code, String message) {
                    answer[0] = code + " " + message;
                }
            });
            assertTrue(Screen.waitFor(() -> answer[0] != null, 15000));
            assertEquals("ok", answer[0]);
            // The Ofd24Server keys the register as "kassa:" plus its id.
            assertTrue(ofd.isShiftOpen("kassa:12"));
            assertEquals(500.0, ofd.getCash("kassa:12"), 0.001);
        } finally {
            // Runs even when an assertion fails, so the server is always stopped.
            server.stop();
        }
    }
}
