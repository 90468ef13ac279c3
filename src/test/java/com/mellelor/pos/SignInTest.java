package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        server = PosServer.start(0);
        Screen.useServer(server);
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
        assertTrue(start.isFinishing());

        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        Screen.settle(300);
        assertTrue(main.findViewById(R.id.layMain) instanceof DrawerLayout);
        FrgMenuDrawer drawer = (FrgMenuDrawer) main.getSupportFragmentManager().findFragmentByTag("FrgMenuDrawer");
        assertNotNull(drawer);
        ListView rows = (ListView) drawer.getView();
        assertTrue(rows.getCount() > 2);
        Button account = rows.findViewById(R.id.accountView);
        assertEquals(user.getString("name"), account.getText().toString());
        boolean syncStarted = false;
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
        int[] menuIds = {R.id.menu_docs, R.id.menu_products, R.id.menu_money, R.id.menu_logs, R.id.menu_cashbox};
        Class<?>[] screens = {ReturnDocsFragment.class, ProductListFragment.class, MoneyFragment.class, LogsFragment.class, MainFragment.class};
        for (int i = 0; i < menuIds.length; i++) {
            click(rows, menuIds[i]);
            Screen.settle(300);
            Fragment content = main.getSupportFragmentManager().findFragmentByTag("content");
            assertTrue(screens[i].isInstance(content) && content.getView() != null);
        }
        click(rows, R.id.menu_kkt);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(ActSettings.class.getName(), settings.getComponent().getClassName());
        ActSettings screen = Robolectric.buildActivity(ActSettings.class, settings).setup().get();
        Screen.settle(300);
        assertTrue(((RecyclerView) screen.findViewById(R.id.RecyclerView)).getAdapter().getItemCount() > 5);
    }

    private static void click(ListView rows, int menuId) {
        for (int position = 0; position < rows.getCount(); position++) {
            if (rows.getItemIdAtPosition(position) == menuId) {
                rows.performItemClick(null, position, menuId);
                return;
            }
        }
        throw new AssertionError("no drawer row " + menuId);
    }

    @Test
    public void aWrongPasswordShowsTheSignInError() throws Exception {
        Activity start = signIn("not-" + user.getString("password"));
        String title = start.getString(R.string.ui_error_login);
        assertTrue(Screen.waitFor(() -> Screen.shows(title), 20000));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(Screen.shows(start.getString(R.string.http_code_501)));
    }

    /** The launcher screen: the notice accepted, the e-mail form filled in and sent. */
    private Activity signIn(String password) throws Exception {
        return Screen.signIn(user.getString("email"), password);
    }
}
