/*
 * Signs in on the launcher screen against a PosServer started fresh for each test and stopped
 * after it. A good password must start ActMain and finish the launcher. The test then builds
 * ActMain itself from the recorded intent, because Robolectric only records started activities.
 * The drawer test clicks every visible drawer row and matches what opens against a fixed table. A
 * wrong password must leave the launcher in place and show the sign-in error.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.LogsFragment;
import app.main.MainFragment;
import app.main.MoneyFragment;
import app.main.ProductListFragment;
import app.main.ReturnDocsFragment;

import com.mellelor.pos.frg.FrgMenuDrawer;
import com.mellelor.pos.settings.ActSettings;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import posserver.PosServer;

/** Signing in on the launcher screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private PosServer server;
    private JSONObject user;

    @Before
    public void startServer() throws Exception {
        // useServer, on the next line, points the app at this instance before any screen starts.
        server = PosServer.start(0);
        Screen.useServer(server);
        // The first seeded user; its e-mail, password and name drive all three tests.
        user = PosServer.readSeed(null).getJSONArray("users").getJSONObject(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signingInOpensTheMainScreenWithItsDrawer() throws Exception {
        Activity start = signIn(user.getString("password"));
        ShadowActivity shadow = shadowOf(start);
        assertTrue(Screen.waitFor(() -> shadow.peekNextStartedActivity() != null, 20000));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself once it hands over to the main screen.
        assertTrue(start.isFinishing());

        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        Screen.settle(300);
        assertTrue(main.findViewById(R.id.layMain) instanceof DrawerLayout);
        FrgMenuDrawer drawer = (FrgMenuDrawer) main.getSupportFragmentManager().findFragmentByTag("FrgMenuDrawer");
        assertNotNull(drawer);
        ListView rows = (ListView) drawer.getView();
        // More than two rows means the drawer holds menu entries as well as the account row.
        assertTrue(rows.getCount() > 2);
        Button account = rows.findViewById(R.id.accountView);
        assertEquals(user.getString("name"), account.getText().toString());
        boolean syncStarted = false;
        // Drains every recorded service start; the |= makes any one of them being ServiceSync
        // enough, whatever the order.
        for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; ) {
            syncStarted |= ServiceSync.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(syncStarted);
    }

    @Test
    public void theDrawerRowsOpenTheirScreens() throws Exception {
        Activity start = signIn(user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        ActMain main = Robolectric.buildActivity(ActMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Screen.settle(300);
        ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("FrgMenuDrawer").getView();
        // The expected screen for each menu id: fragment classes for content shown beside the
        // drawer, ActSettings for the one row that starts an activity. Map.of fails on duplicate
        // keys, so each id appears once.
        Map<Integer, Class<?>> screens = Map.of(R.id.menu_cashbox, MainFragment.class, R.id.menu_docs, ReturnDocsFragment.class,
                R.id.menu_products, ProductListFragment.class, R.id.menu_kkt, ActSettings.class,
                R.id.menu_money, MoneyFragment.class, R.id.menu_logs, LogsFragment.class);
        // every row shown opens its screen, beside the drawer or as an activity
        int shown = 0;
        for (int position = 0; position < rows.getCount(); position++) {
            // The row's item id is its menu id; rows without a positive id are not counted.
            int menuId = (int) rows.getItemIdAtPosition(position);
            // A fresh row view is built to check its search part; a row whose part exists but is
            // not visible is skipped.
            View part = menuId > 0 ? rows.getAdapter().getView(position, null, rows).findViewById(R.id.menu_search) : null;
            if (menuId <= 0 || part != null && part.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The "content" fragment before the click; only a different instance that has a view
            // counts as opened.
            Fragment before = main.getSupportFragmentManager().findFragmentByTag("content");
            rows.performItemClick(null, position, menuId);
            Screen.settle(300);
            Intent started = shadowOf(main).getNextStartedActivity();
            Fragment content = main.getSupportFragmentManager().findFragmentByTag("content");
            String row = main.getResources().getResourceEntryName(menuId);
            // The row must either start an activity or replace the content fragment.
            assertTrue(row + " opens nothing", started != null || content != before && content.getView() != null);
            assertTrue(row + " is not expected", screens.containsKey(menuId));
            // The expected class is compared with the started activity's class or with the new
            // content fragment's class.
            assertEquals(row, screens.get(menuId).getName(), started != null ? started.getComponent().getClassName() : content.getClass().getName());
            if (started != null) {
                // The settings activity is built from the recorded intent; more than five rows in
                // its list show that it loaded.
                ActSettings settings = Robolectric.buildActivity(ActSettings.class, started).setup().get();
                Screen.settle(300);
                assertTrue(((RecyclerView) settings.findViewById(R.id.RecyclerView)).getAdapter().getItemCount() > 5);
            }
            shown++;
        }
        // Each counted row was checked against the table, so a count equal to its six entries
        // means every expected screen opened.
        assertEquals(screens.size(), shown);
    }

    @Test
    public void aWrongPasswordShowsTheSignInError() throws Exception {
        // The "not-" prefix makes the password differ from the seeded one.
        Activity start = signIn("not-" + user.getString("password"));
        String title = start.getString(R.string.ui_error_login);
        assertTrue(Screen.waitFor(() -> Screen.shows(title), 20000));
        assertNull(shadowOf(start).getNextStartedActivity());
        // Besides the error title, the dialog shows the http_code_501 text.
        assertTrue(Screen.shows(start.getString(R.string.http_code_501)));
    }

    /** The launcher screen: the notice accepted, the e-mail form filled in and sent. */
    private Activity signIn(String password) throws Exception {
        return Screen.signIn(user.getString("email"), password);
    }
}
