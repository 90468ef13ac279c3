/*
 * A Robolectric test mounts an Ofd24Server on the app's server with one account and one fiscal
 * module. It opens the V2 screen from the intent ActKktConnection started and signs in with the
 * login, password and fiscal module number. After the success dialog is closed and the screen
 * finishes, the test passes the result back to ActKktConnection by hand and checks the stored
 * type, the fiscal number and the token.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ofd.OfdClient;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.KktHelper;

import ofd24server.Ofd24Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/**
 * The OFD24 connection screen, opened from ActKktConnection, signs in to OFD24 (its stand-in behind
 * the app's server), and ActKktConnection keeps the account and the fiscal module.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionKgOFD24V2Test {

    @Test
    public void signsInAndKeepsTheFiscalModule() throws Exception {
        PosServer server = PosServer.start(0);
        try {
            Ofd24Server ofd = Ofd24Server.mount(server);
            ofd.addAccount("owner@example.kg", "secret", false);
            // The fiscal number typed on the screen is the one registered here for this account.
            ofd.addFiscalModule("owner@example.kg", "0000100020003000");
            Screen.useServer(server);

            ActKktConnection settings = Robolectric.buildActivity(ActKktConnection.class).setup().get();
            settings.findViewById(R.id.btn_kgofd24_v2).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
            ActKktConnectionKgOFD24V2 screen = Robolectric.buildActivity(ActKktConnectionKgOFD24V2.class, opened).setup().get();
            ((TextInputEditText) screen.findViewById(R.id.dialog_ofd_login_edit)).setText("owner@example.kg");
            ((TextInputEditText) screen.findViewById(R.id.dialog_ofd_password_edit)).setText("secret");
            ((TextInputEditText) screen.findViewById(R.id.dialog_ofd_fn_edit)).setText("0000100020003000");
            screen.findViewById(R.id.btPositive).performClick();
            // The success text appears after the sign-in answers; pressing close on it must finish
            // the screen.
            assertTrue(Screen.waitFor(() -> Screen.shows(screen.getString(R.string.login_kkt_success)), 15000));
            Screen.press(screen.getString(R.string.close));
            assertTrue(Screen.waitFor(screen::isFinishing, 5000));

            // Robolectric does not return the result to ActKktConnection by itself, so it is
            // passed on here.
            shadowOf(settings).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertEquals(8, KktHelper.getKktType());
            assertEquals("0000100020003000", OfdClient.getFnNumber());
            // A non-empty token shows the sign-in's answer was stored, not just the form values.
            assertFalse(OfdClient.getToken().isEmpty());

        } finally {
            server.stop();
        }
    }
}
