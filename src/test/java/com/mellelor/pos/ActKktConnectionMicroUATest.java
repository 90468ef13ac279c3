/*
 * A Robolectric test starts a MicroUaDevice with a login and password. It opens the MicroUA screen
 * with the host, login and password as intent extras under the screen's own keys. The test runs
 * the connection check, waits for the success text, then saves and reads the host back from the
 * result intent.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import microuadevice.MicroUaDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The MicroUA connection screen, opened as ActKktConnection opens it with the stored host, login and
 * password, checks the connection against the register (its stand-in) and saves the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionMicroUATest {

    @Test
    public void checksTheConnectionAndReturnsTheSettings() throws Exception {
        // The login and password here match the extras below, so the connection check passes.
        MicroUaDevice device = MicroUaDevice.start("cashier", "secret", "4000123");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktConnectionMicroUA.class);
            intent.putExtra(ActKktConnectionMicroUA.KEY_HOST, device.getHost());
            intent.putExtra(ActKktConnectionMicroUA.KEY_LOGIN, "cashier");
            intent.putExtra(ActKktConnectionMicroUA.KEY_PASSWORD, "secret");
            ActKktConnectionMicroUA activity = Robolectric.buildActivity(ActKktConnectionMicroUA.class, intent).setup().get();

            // The check runs in the background, so the success text is awaited for up to 15000 ms.
            activity.findViewById(R.id.btn_test).performClick();
            assertTrue(Screen.waitFor(() -> Screen.shows(activity.getString(R.string.connection_is_ok)), 15000));

            activity.findViewById(R.id.btn_save).performClick();
            // Saving sets the result intent and finishes at once, so both are checked without
            // waiting.
            Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
            assertEquals(device.getHost(), result.getStringExtra(ActKktConnectionMicroUA.KEY_HOST));
            assertTrue(activity.isFinishing());
        } finally {
            device.stop();
        }
    }
}
