package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The VAT groups screen, opened the way ActKktConnectionMicroUA opens it, saves the rows typed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibApp.class)
public class ActKktVatsTest {

    @Test
    public void homeSavesTheTypedVatGroups() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActKktVats.class);
        ActivityController<ActKktVats> controller = Robolectric.buildActivity(ActKktVats.class, intent).setup();
        ActKktVats activity = controller.get();

        ((TextInputEditText) activity.findViewById(R.id.eVAT0)).setText("12");
        ((TextInputEditText) activity.findViewById(R.id.eVATId0)).setText("3");
        MenuItem home = new RoboMenuItem(android.R.id.home);
        activity.onOptionsItemSelected(home);

        Map<Double, Integer> saved = LibUtils.loadVatGroups(new LinkedHashMap<>());
        assertEquals(Integer.valueOf(3), saved.get(12.0));
        assertEquals(1, saved.size());
        assertTrue(activity.isFinishing());
    }
}
