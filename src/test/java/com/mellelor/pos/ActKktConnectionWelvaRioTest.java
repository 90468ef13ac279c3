/*
 * Opens the WelvaRio connection screen with the extras ActKktConnection would send, points it at a
 * WelvarioDevice started for the test, and saves. After the saved-data dialog is confirmed, the
 * screen must finish with RESULT_OK and return the device's host as KEY_IP. It must also leave the
 * device's token and company name in the app preferences.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import welvario.WelvarioApi;
import welvariodevice.WelvarioDevice;

/**
 * The WelvaRio connection screen, opened as ActKktConnection opens it, reads the register's info,
 * signs in to it (its stand-in), keeps the token and the company and returns the address.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionWelvaRioTest {

    @Test
    public void signsInAndKeepsTheRegister() throws Exception {
        WelvarioDevice device = WelvarioDevice.start("Demo MMC", "Shop 1", "Baku, Nizami 10");
        // The device is stopped in finally, so it stops even if an assertion fails.
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktConnectionWelvaRio.class);
            // The extras start from WelvarioApi's current IP and key; the fields typed below
            // replace both before the save.
            intent.putExtra(ActKktConnectionWelvaRio.KEY_IP, WelvarioApi.getServerIp());
            intent.putExtra(ActKktConnectionWelvaRio.KEY_KEY, WelvarioApi.getTerminalKey());
            intent.putExtra(ActKktConnectionWelvaRio.KEY_FIRST_SET, true);
            ActKktConnectionWelvaRio activity = Robolectric.buildActivity(ActKktConnectionWelvaRio.class, intent).setup().get();
            ((TextInputEditText) activity.findViewById(R.id.ipInput)).setText(device.getHost());
            ((TextInputEditText) activity.findViewById(R.id.keyInput)).setText("T-100");
            activity.findViewById(R.id.btnSave).performClick();

            // Saving shows a dialog, and pressing its OK is what finishes the activity, so the
            // wait on isFinishing has to come after the press.
            assertTrue(Screen.waitFor(() -> Screen.shows(activity.getString(R.string.msg_data_saved)), 15000));
            Screen.press(activity.getString(R.string.button_ok));
            assertTrue(Screen.waitFor(activity::isFinishing, 5000));
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            assertEquals(device.getHost(), Shadows.shadowOf(activity).getResultIntent().getStringExtra(ActKktConnectionWelvaRio.KEY_IP));
            // An empty token would also equal the "" default of an unset preference, so the token
            // is first checked to be non-empty.
            assertFalse(device.getToken().isEmpty());
            assertEquals(device.getToken(), LibApp.getPreferences().getString("pref_welvario_token", ""));
            // "Demo MMC" is the company name the device was started with.
            assertEquals("Demo MMC", LibApp.getPreferences().getString("pref_welvario_company_name", ""));
        } finally {
            device.stop();
        }
    }
}
