/*
 * A Robolectric test points the new_cas URL preference at a NewCasService that knows fiscal memory
 * FM0001. It builds the NewCas screen and clicks connect. The test waits for the service to report
 * the day as open, then checks the result code and the register type and fiscal number that were
 * saved.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.newcaskg.ActKktConnectionNewCasKg;

import newcasservice.NewCasService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The NewCas connection screen, opened as ActKktConnection opens it, checks the registration with
 * the NewCas service (its stand-in), keeps the register type and fiscal memory and opens the day.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionNewCasKgTest {

    @Test
    public void connectsAndOpensTheDay() throws Exception {
        NewCasService service = NewCasService.start("FM0001");
        try {
            SharedPreferences prefs = LibApp.getPreferences();
            // commit() is synchronous, so the screen built next already reads the service address.
            prefs.edit().putString("pref_new_cas_url", service.getAddress()).commit();

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktConnectionNewCasKg.class);
            ActKktConnectionNewCasKg activity = Robolectric.buildActivity(ActKktConnectionNewCasKg.class, intent).setup().get();
            activity.findViewById(R.id.btn_connect).performClick();

            // The day opens after the connection succeeds, so waiting on the service is the signal
            // that the whole flow ran.
            assertTrue(Screen.waitFor(service::isDayOpen, 15000));
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
            // The -1 and empty defaults make a missing key fail the checks instead of matching by
            // accident.
            assertEquals(0, prefs.getInt("kkt_new_cas_register_type", -1));
            assertEquals("FM0001", prefs.getString("new_cas_fm_number_key", ""));
        } finally {
            service.stop();
        }
    }
}
