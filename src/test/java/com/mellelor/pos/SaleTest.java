package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.main.MainFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posserver.PosServer;
import printer2.LibCache;

/** A sale on the cash desk: a product added to the receipt and paid in cash ends on the server. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    private static final String COMPANY = "5f0000000000000000000001";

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
    public void aProductPaidInCashIsSentAsADocument() throws Exception {
        Activity start = Screen.signIn(user.getString("email"), user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(start).getNextStartedActivity();
        Robolectric.buildService(ServiceSync.class).create().startCommand(0, 1);
        assertTrue(Screen.waitFor(() -> !LibCache.getProducts().isEmpty() && !LibCache.getClients().isEmpty(), 30000));

        // the drawer opens the cash desk
        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        Screen.settle(500);
        Fragment content = main.getSupportFragmentManager().findFragmentByTag("content");
        assertTrue(content instanceof MainFragment);
        View screen = content.getView();
        assertNotNull(screen);

        // no shift is open yet: the empty panel opens one on the user's register
        View empty = screen.findViewById(R.id.empty_container);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        View pay = screen.findViewById(R.id.add_to_cart);
        assertTrue(Screen.waitFor(() -> pay.getVisibility() == View.VISIBLE, 20000));

        RecyclerView products = screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 5000));
        products.getChildAt(0).performClick();
        Screen.settle(300);
        RecyclerView cart = screen.findViewById(R.id.productListView);
        assertTrue(cart.getAdapter().getItemCount() > 0);

        // on a phone the first press hides the catalogue, the second goes on to payment
        pay.performClick();
        pay.performClick();
        Screen.settle(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_panel).getVisibility());
        screen.findViewById(R.id.payment_confirm).performClick();

        assertTrue(Screen.waitFor(() -> server.getDocuments(COMPANY).length() > 0, 20000));
        JSONArray docs = server.getDocuments(COMPANY);
        JSONObject doc = docs.getJSONObject(docs.length() - 1);
        assertTrue(doc.toString(), doc.optJSONArray("products") != null && doc.optJSONArray("products").length() == 1);
    }
}
