/*
 * A Robolectric test installs YaKassaApp in the package manager under a package and action that
 * the connection screen resolves. It opens the screen from the intent ActKktConnection started and
 * saves. Then it passes the RESULT_OK back to ActKktConnection by hand and checks that the stored
 * register type is 10. No server is involved.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.mellelor.pos.lib.KktHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yakassaapp.YaKassaApp;

/**
 * The YaKassa connection screen, opened from ActKktConnection, finds the YaKassa register app (its
 * stand-in, installed for the app's package and action) and ActKktConnection links it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActKktConnectionKgYaKassaTest {

    @Test
    public void findsTheAppAndLinksIt() throws Exception {
        ActKktConnection settings = Robolectric.buildActivity(ActKktConnection.class).setup().get();
        ComponentName app = new ComponentName("kg.yaros.kkm", YaKassaApp.class.getName());
        IntentFilter filter = new IntentFilter("YAROS_KKM_ACTION");
        // CATEGORY_DEFAULT lets an implicit intent for this action resolve to the added activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager packages = settings.getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(app);
        // The app is installed before the button click, so the screen can find it when it is
        // built.
        shadowOf(packages).addIntentFilterForActivity(app, filter);

        settings.findViewById(R.id.btn_yakassa).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        ActKktConnectionKgYaKassa screen = Robolectric.buildActivity(ActKktConnectionKgYaKassa.class, opened).setup().get();
        screen.findViewById(R.id.btn_save).performClick();

        // Saving must end with RESULT_OK, since that is the result handed to ActKktConnection
        // next.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(settings).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(10, KktHelper.getKktType());
    }
}
