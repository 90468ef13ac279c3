package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.LibApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import amanserver.AmanServer;

/**
 * The Aman connection screen, opened as ActKktConnection opens it, signs in to the Aman cloud (its
 * stand-in, named by the "pref_aman_api_url" setting) and returns the account with its token.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionAmanTest {

    @Test
    public void signsInAndReturnsTheToken() throws Exception {
        AmanServer server = AmanServer.start();
        try {
            server.addAccount("cashier@example.kz", "secret");
            LibApp.getPreferences().edit().putString("pref_aman_api_url", server.getBaseUrl()).commit();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktConnectionAman.class);
            intent.putExtra(ActKktConnectionAman.KEY_LOGIN, "cashier@example.kz");
            intent.putExtra(ActKktConnectionAman.KEY_BIN, "123456789012");
            ActKktConnectionAman activity = Robolectric.buildActivity(ActKktConnectionAman.class, intent).setup().get();
            ((TextInputEditText) activity.findViewById(R.id.kkt_password_input)).setText("secret");
            activity.findViewById(R.id.btn_sign_in).performClick();

            assertTrue(Screen.waitFor(activity::isFinishing, 15000));
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            Intent result = Shadows.shadowOf(activity).getResultIntent();
            assertTrue(server.isToken("cashier@example.kz", result.getStringExtra(ActKktConnectionAman.KEY_TOKEN)));
            assertEquals("123456789012", result.getStringExtra(ActKktConnectionAman.KEY_BIN));
        } finally {
            server.stop();
        }
    }
}
