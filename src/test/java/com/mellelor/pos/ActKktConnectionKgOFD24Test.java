/*
 * A Robolectric test mounts an Ofd24Server with one account, two registers and a section on the
 * app's server, and saves register type 7. It clicks the register button on ActKktConnection and
 * builds the OFD24 screen from the intent captured there. The test signs in and picks Kassa 2 and
 * Shop from the dialogs. It then passes the screen's result back to ActKktConnection by hand and
 * checks what Ofd24Client holds.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ofd.Ofd24Client;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.KktHelper;

import ofd24server.Ofd24Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/**
 * The first OFD24 connection screen, opened from ActKktConnection for a register linked through it, signs in to OFD24 (its stand-in
 * behind the app's server), the register and the section are chosen from its list dialogs, and
 * ActKktConnection keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionKgOFD24Test {

    @Test
    public void choosesTheRegisterAndSection() throws Exception {
        PosServer server = PosServer.start(0);
        try {
            Ofd24Server ofd = Ofd24Server.mount(server);
            ofd.addAccount("owner@example.kg", "secret", false);
            // Two registers give the dialog a real choice; the test picks Kassa 2, whose id 13 and
            // fourth argument 3 come back as the kassa id and the cash NSP.
            ofd.addKassa("owner@example.kg", 12, "Kassa 1", 2, 1);
            ofd.addKassa("owner@example.kg", 13, "Kassa 2", 3, 0);
            ofd.addSection("owner@example.kg", 5, "Shop");
            Screen.useServer(server);
            // Type 7 is saved before ActKktConnection is created, since the test expects
            // btn_select_kkt to open the OFD24 screen for this type.
            KktHelper.saveKktType(7);

            ActKktConnection settings = Robolectric.buildActivity(ActKktConnection.class).setup().get();
            settings.findViewById(R.id.btn_select_kkt).performClick();
            // Robolectric only records the started activity, so the intent is taken from the
            // shadow and the screen is built from it.
            Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
            ActKktConnectionKgOFD24 screen = Robolectric.buildActivity(ActKktConnectionKgOFD24.class, opened).setup().get();
            ((TextInputEditText) screen.findViewById(R.id.dialog_ofd_login_edit)).setText("owner@example.kg");
            ((TextInputEditText) screen.findViewById(R.id.dialog_ofd_password_edit)).setText("secret");
            // The first btPositive signs in; the same button clicked later saves the chosen
            // register and section.
            screen.findViewById(R.id.btPositive).performClick();
            assertTrue(Screen.waitFor(() -> Screen.shows(screen.getString(R.string.close)), 15000));
            Screen.press(screen.getString(R.string.close));

            screen.findViewById(R.id.dialog_ofd_kassa).performClick();
            assertTrue(Screen.waitFor(() -> Screen.shows("Kassa 2"), 5000));
            Screen.press("Kassa 2");
            screen.findViewById(R.id.dialog_ofd_section).performClick();
            assertTrue(Screen.waitFor(() -> Screen.shows("Shop"), 5000));
            Screen.press("Shop");
            screen.findViewById(R.id.btPositive).performClick();
            assertTrue(Screen.waitFor(screen::isFinishing, 5000));

            // The result is delivered by hand; under Robolectric it does not reach
            // ActKktConnection by itself.
            shadowOf(settings).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertEquals(7, KktHelper.getKktType());
            assertEquals(13, Ofd24Client.getKassaId());
            assertEquals(5, Ofd24Client.getSectionId());
            // getNspCash must return 3, the value given with Kassa 2, which shows the second
            // register's data was kept rather than the first's.
            assertEquals(3, Ofd24Client.getNspCash());
        } finally {
            server.stop();
        }
    }
}
