/*
 * Seeds one VAT group, opens ActKktVats, types a second row and leaves through the home button,
 * then reloads the groups to check that both were kept. Row 0 must show the seeded rate, and
 * leaving must both save the groups and finish the screen.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.textfield.TextInputEditText;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The VAT groups screen, opened the way ActKktConnectionMicroUA opens it, shows the saved groups and saves the rows typed in. */
@RunWith(RobolectricTestRunner.class)
public class ActKktVatsTest {

    @Test
    public void homeSavesTheEditedVatGroups() {
        // One seeded group: rate 20.0 with id 1. The LinkedHashMap keeps the rates in the order
        // they were put in.
        Map<Double, Integer> before = new LinkedHashMap<>();
        before.put(20.0, 1);
        LibUtils.saveVatGroups(before);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktVats.class);
        ActKktVats activity = Robolectric.buildActivity(ActKktVats.class, intent).setup().get();

        TextInputEditText rate = activity.findViewById(R.id.eVAT0);
        // The rate is shown as the text of a Double, "20.0", not "20".
        assertEquals("20.0", rate.getText().toString());
        ((TextInputEditText) activity.findViewById(R.id.eVAT1)).setText("12");
        ((TextInputEditText) activity.findViewById(R.id.eVATId1)).setText("3");
        // The home item is what saves the rows; no separate save action is pressed.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        // The typed "12" must come back as key 12.0 with id 3, next to the seeded 20.0 with id 1,
        // which makes two entries.
        Map<Double, Integer> saved = LibUtils.loadVatGroups(new LinkedHashMap<>());
        assertEquals(2, saved.size());
        assertEquals(Integer.valueOf(1), saved.get(20.0));
        assertEquals(Integer.valueOf(3), saved.get(12.0));
        assertTrue(activity.isFinishing());
    }
}
