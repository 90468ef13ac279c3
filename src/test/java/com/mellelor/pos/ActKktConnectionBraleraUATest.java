/*
 * A Robolectric test opens the BraleraUA connection screen with an explicit intent and starts a
 * BraleraDevice for it to query. It types that device's host and a registered device name and
 * saves. The outcome is checked through the saved-data dialog, the activity finishing with
 * RESULT_OK, and the values BraleraApi returns afterwards.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.bralera.BraleraApi;
import braleradevice.BraleraDevice;

/**
 * The Bralera UA connection screen, opened as ActKktConnection opens it, asks the device manager (its
 * stand-in on this machine, not on localhost's port 80) for the register and keeps its address and name.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionBraleraUATest {

    @Test
    public void checksTheRegisterAndKeepsIt() throws Exception {
        BraleraDevice device = BraleraDevice.start();
        try {
            // The device name typed below is the one registered here, so the screen's check finds
            // the register.
            device.addDevice("Kasa 1", "4000001234");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktConnectionBraleraUA.class);
            ActKktConnectionBraleraUA activity = Robolectric.buildActivity(ActKktConnectionBraleraUA.class, intent).setup().get();
            // After this click isLocalhost() is false, which is asserted at the end, so the typed
            // host is the one used.
            activity.findViewById(R.id.ll_localhost).performClick();
            ((TextInputEditText) activity.findViewById(R.id.braleraIpInput)).setText(device.getHost());
            ((TextInputEditText) activity.findViewById(R.id.braleraDeviceInput)).setText("Kasa 1");
            activity.findViewById(R.id.btnSave).performClick();

            // The confirmation appears only once the check has answered, so the wait allows up to
            // 15000 ms.
            assertTrue(Screen.waitFor(() -> Screen.shows(activity.getString(R.string.msg_data_saved)), 15000));
            Screen.press(activity.getString(R.string.button_ok));
            assertTrue(Screen.waitFor(activity::isFinishing, 5000));
            // RESULT_OK lets ActKktConnection, which opens this screen, treat the register as
            // kept.
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            assertEquals(device.getHost(), BraleraApi.getIp());
            assertEquals("Kasa 1", BraleraApi.getDevice());
            assertFalse(BraleraApi.isLocalhost());
        } finally {
            device.stop();
        }
    }
}
