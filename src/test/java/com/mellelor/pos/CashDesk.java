package com.mellelor.pos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import posserver.PosServer;
import printer2.LibCache;

/**
 * The cash desk as the device tests use it: signed in with the seed's first account and a shift
 * open on its register, products entered by barcode, the receipt paid in cash (as in SaleTest).
 */
final class CashDesk {

    private static final String COMPANY = "5f0000000000000000000001";

    final ActivityController<ActMain> main;
    final View screen;
    private final PosServer server;

    private CashDesk(PosServer server, ActivityController<ActMain> main) {
        this.server = server;
        this.main = main;
        this.screen = main.get().getSupportFragmentManager().findFragmentByTag("content").getView();
    }

    static CashDesk open(PosServer server) throws Exception {
        Screen.useServer(server);
        JSONObject user = PosServer.readSeed(null).getJSONArray("users").getJSONObject(0);
        Activity start = Screen.signIn(user.getString("email"), user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(start).getNextStartedActivity();
        Robolectric.buildService(ServiceSync.class).create().startCommand(0, 1);
        assertTrue(Screen.waitFor(() -> !LibCache.getProducts().isEmpty() && !LibCache.getClients().isEmpty(), 60000));
        CashDesk desk = new CashDesk(server, Robolectric.buildActivity(ActMain.class, next).setup());
        Screen.settle(500);
        desk.screen.findViewById(R.id.empty_container).performClick();
        assertTrue(Screen.waitFor(() -> desk.screen.findViewById(R.id.add_to_cart).getVisibility() == View.VISIBLE, 20000));
        RecyclerView products = desk.screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 5000));
        return desk;
    }

    /** A product's barcode typed into the search field, as a hand scanner types it. */
    void enter(String barcode) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edit_barcode)).setText(barcode);
        Screen.settle(800);
    }

    /** Pays the receipt in cash; the document the server then stores. */
    JSONObject pay() throws Exception {
        int before = server.getDocuments(COMPANY).length();
        // on a phone a press with the catalogue shown hides it, the next goes on to payment
        View panel = screen.findViewById(R.id.payment_panel);
        for (int i = 0; i < 2 && panel.getVisibility() != View.VISIBLE; i++) {
            screen.findViewById(R.id.add_to_cart).performClick();
            Screen.settle(300);
        }
        screen.findViewById(R.id.payment_confirm).performClick();
        assertTrue(Screen.waitFor(() -> server.getDocuments(COMPANY).length() > before, 20000));
        JSONArray docs = server.getDocuments(COMPANY);
        return docs.getJSONObject(docs.length() - 1);
    }
}
