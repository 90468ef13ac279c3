package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.text.DateFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;

/** A user whose position in the company the server marks as stopped is told so and stays on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StoppedAccountTest {

    private static final long STOPPED = 1717200000L;
    private PosServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aStoppedUserIsToldAndNotLetIn() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        JSONObject user = seed.getJSONArray("users").getJSONObject(1);
        user.getJSONObject("positions").getJSONObject("5f0000000000000000000001").put("stopped", STOPPED);
        server = PosServer.start(0, seed);
        Screen.useServer(server);

        Activity start = signIn(user);

        String date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(STOPPED * 1000);
        String message = start.getString(R.string.ui_message_stoped, date);
        assertTrue(Screen.waitFor(() -> Screen.shows(message), 20000));
        assertTrue(Screen.shows(start.getString(R.string.ui_title_users_warning)));
        Screen.settle(500);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(LibApp.getPreferences().contains("pref_login"));
    }

    @Test
    public void aUserStoppedAfterSigningInIsNotLetInAgain() throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        JSONObject user = seed.getJSONArray("users").getJSONObject(1);
        server = PosServer.start(0, seed);
        Screen.useServer(server);
        Activity start = signIn(user);
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        assertEquals(ActMain.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // the server stops the position; the next sync reads it from the profile
        user.getJSONObject("positions").getJSONObject("5f0000000000000000000001").put("stopped", STOPPED);
        Screen.startSync();
        assertTrue(Screen.waitFor(() -> LibUtils.getStoppedTime() != null, 30000));
        assertEquals(STOPPED, (long) LibUtils.getStoppedTime());

        // the launcher no longer goes on to the main screen by itself
        Activity again = Screen.launch();
        Screen.settle(3000);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The launcher screen: the notice accepted, the e-mail form filled in and sent. */
    private static Activity signIn(JSONObject user) throws Exception {
        return Screen.signIn(user.getString("email"), user.getString("password"));
    }
}
