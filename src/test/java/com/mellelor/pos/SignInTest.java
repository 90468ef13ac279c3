package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mellelor.pos.frg.FrgMenuDrawer;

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
    public void aWrongPasswordShowsTheSignInError() throws Exception {
        Activity start = signIn("not-" + user.getString("password"));
        String title = start.getString(R.string.ui_error_login);
        assertTrue(Screen.waitFor(() -> Screen.shows(title), 20000));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(Screen.shows(start.getString(R.string.http_code_501)));
    }

    /** The launcher screen: the notice accepted, the e-mail form filled in and sent. */
    private Activity signIn(String password) throws Exception {
        Activity start = Screen.launch();
        Screen.settle(300);
        Screen.press(start.getString(R.string.ui_btn_proceed));
        Screen.settle(300);
        start.findViewById(R.id.layout_welcome).performClick();
        ((EditText) start.findViewById(R.id.input_email)).setText(user.getString("email"));
        ((EditText) start.findViewById(R.id.input_password)).setText(password);
        start.findViewById(R.id.btn_sign_in).performClick();
        return start;
    }
}
