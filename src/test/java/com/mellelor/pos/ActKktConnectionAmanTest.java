/*
 * An end-to-end Robolectric test starts the app's server seeded for Kazakhstan and an AmanServer,
 * then points the app at AmanServer through a preference. It links the register through the
 * settings screens, sells through the cash desk and reads back the tickets AmanServer recorded.
 * The two servers are shared by every step and are stopped in the finally block. The steps depend
 * on their order: the register must be linked before the shift opens, and each sale is awaited by
 * the server's document count before its ticket is read by index.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibApp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import amanserver.AmanServer;
import posserver.PosServer;

/**
 * In Kazakhstan, the settings' register list links an Aman cloud register (its stand-in, named by
 * the "pref_aman_api_url" setting; a wrong password is refused); the cash desk's shift opens the
 * register's, and each sale is a ticket there, paid in cash with change, then by card, a weighed
 * product with its fraction of a unit; with the gallery option ticked the ticket's picture is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionAmanTest {

    @Test
    public void linksTheRegisterAndItTakesTheSales() throws Exception {
        // The server and the sign-in below get the same Kazakhstan seed, so the account and
        // catalog they see agree.
        PosServer server = PosServer.start(0, CashDesk.seedIn("country_KZ"));
        AmanServer aman = AmanServer.start();
        try {
            aman.addAccount("cashier@example.kz", "secret");
            // commit() writes synchronously, so the URL is stored before any screen that reads it
            // is created.
            LibApp.getPreferences().edit().putString("pref_aman_api_url", aman.getBaseUrl()).commit();
            // Granted before any activity starts, so code that checks this permission finds it
            // already held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            Screen.useServer(server);
            ActMain main = CashDesk.signIn(CashDesk.seedIn("country_KZ"));
            ActKktConnection registers = CashDesk.registers(main);
            registers.findViewById(R.id.btn_aman).performClick();
            ActKktConnectionAman screen = CashDesk.started(registers, ActKktConnectionAman.class);
            ((TextInputEditText) screen.findViewById(R.id.kkt_login_input)).setText("cashier@example.kz");
            ((TextInputEditText) screen.findViewById(R.id.kkt_password_input)).setText("not-secret");
            // Ticked before the first, refused attempt; the retry does not touch it, so it must
            // survive the failed sign-in.
            screen.findViewById(R.id.check_open_gallery).performClick();
            screen.findViewById(R.id.btn_sign_in).performClick();
            // waitFor polls up to 15000 ms; the refusal of the wrong password must surface as this
            // dialog text.
            assertTrue(Screen.waitFor(() -> Screen.shows("Wrong e-mail or password"), 15000));
            Screen.press(screen.getString(R.string.button_ok));
            // Dismissing the error must leave the screen open, so the password can be corrected
            // and sent again.
            assertFalse(screen.isFinishing());
            ((TextInputEditText) screen.findViewById(R.id.kkt_password_input)).setText("secret");
            screen.findViewById(R.id.btn_sign_in).performClick();
            // On a correct password the screen finishes by itself; only then is its result handed
            // back to the register list.
            assertTrue(Screen.waitFor(screen::isFinishing, 15000));
            CashDesk.handBack(registers, screen);
            // The register type stored once the link is kept must be 4.
            assertEquals(4, KktHelper.getKktType());

            View desk = CashDesk.openShift(main);
            // The seeded cart holds Milk and Cheese worth 338; tendering 500 in cash should leave
            // 162 in change.
            CashDesk.sell(desk, "500");
            // The ticket is read by index 0 only after the server holds its first document, so the
            // sale is known to be complete.
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 1, 20000));
            List<JSONObject> tickets = aman.getTickets("cashier@example.kz");
            JSONArray items = tickets.get(0).getJSONArray("items");
            assertEquals(2, items.length());
            assertTrue(items.getJSONObject(0).getString("name").startsWith("Milk"));
            assertTrue(items.getJSONObject(1).getString("name").startsWith("Cheese"));
            // Worked example: sum 338, the nal field holds the 500 tendered, and sdacha holds 500
            // − 338 = 162.
            assertEquals(338, tickets.get(0).getDouble("sum"), 0.001);
            assertEquals(500, tickets.get(0).getDouble("nal"), 0.001);
            assertEquals(162, tickets.get(0).getDouble("sdacha"), 0.001);
            // the ticket's picture
            ActAmanCheckImage image = Robolectric.buildActivity(ActAmanCheckImage.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            // The intent the sale started from ActMain is built into the picture activity; a
            // missing bitmap here would mean the ticket picture did not load.
            assertNotNull(((BitmapDrawable) ((ImageView) image.findViewById(R.id.check_image)).getDrawable()).getBitmap());

            // With no cash amount the sale goes by card: the second ticket has 338 under card and
            // 0 under nal.
            CashDesk.sell(desk, null);
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 2, 20000));
            JSONObject card = aman.getTickets("cashier@example.kz").get(1);
            assertEquals(338, card.getDouble("card"), 0.001);
            assertEquals(0, card.getDouble("nal"), 0.001);

            // a weighed product's fraction of a unit reaches the ticket
            Screen.settle(5000);
            CashDesk.enter(desk, WeighedProductTest.COFFEE);
            // The weight dialog is answered with 1.25, a fractional quantity rather than a whole
            // unit.
            CashDesk.answer(main, R.id.dialog_weight, "1.25");
            Screen.settle(1000);
            // The cart was filled by enter rather than sell, so the payment panel is opened and
            // card is chosen by hand.
            CashDesk.openPayment(desk);
            desk.findViewById(R.id.payment_card).performClick();
            assertTrue(Screen.waitFor(() -> server.getDocuments(CashDesk.COMPANY).length() == 3, 20000));
            // The third ticket's first item must carry the weight as the text 1.25, which shows it
            // was not rounded to a whole unit.
            assertEquals("1.25", aman.getTickets("cashier@example.kz").get(2).getJSONArray("items").getJSONObject(0).getString("cnt"));
        } finally {
            // Both servers are stopped even when an assertion fails.
            aman.stop();
            server.stop();
        }
    }
}
