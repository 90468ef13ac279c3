package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.lib.LibUtils;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import posserver.PosServer;
import printer2.LibCache;

/**
 * The cash desk's steps from the launcher that the sale tests share: signed in with the seed's
 * first account and a shift open on its register; the device tests use an instance, with products
 * entered by barcode and the receipt paid in cash (as in SaleTest).
 */
final class CashDesk {

    static final String COMPANY = "5f0000000000000000000001";

    /**
     * Signed in as the seed's first user, the sync started and the main screen opened once the
     * products, clients and the user's registers are loaded.
     */
    static ActivityController<ActMain> signedIn(PosServer server, JSONObject seed) throws Exception {
        Screen.useServer(server);
        JSONObject user = seed.getJSONArray("users").getJSONObject(0);
        Activity start = Screen.signIn(user.getString("email"), user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(start).getNextStartedActivity();
        Screen.startSync();
        assertTrue(Screen.waitFor(() -> !LibCache.getProducts().isEmpty() && !LibCache.getClients().isEmpty()
                && !LibUtils.getAccountsForUser().isEmpty(), 60000));
        return Robolectric.buildActivity(ActMain.class, next).setup();
    }

    /**
     * Signed in as the seed's first user: the cash desk loads the data its empty shifts cache
     * lacks (its clients come with them), opens a shift on the user's register (the shift dialog
     * shows it) and takes the first product.
     */
    static ActMain saleStarted(PosServer server, JSONObject seed) throws Exception {
        ActMain main = signedIn(server, seed).get();
        View screen = screen(main);
        AutoCompleteTextView clientField = screen.findViewById(R.id.edit_client_auto);
        assertTrue(Screen.waitFor(() -> clientField.getAdapter() != null, 20000));

        screen.findViewById(R.id.empty_container).performClick();
        assertTrue(Screen.waitFor(() -> shown(R.id.action_view_store) != null, 20000));
        assertEquals(main.getString(R.string.action_view_store_title, "Main store"),
                ((TextView) shown(R.id.action_view_store)).getText().toString());
        RecyclerView products = screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 10000));
        products.getChildAt(0).performClick();
        Screen.settle(300);
        return main;
    }

    static View screen(ActMain main) {
        return main.getSupportFragmentManager().findFragmentByTag("content").getView();
    }

    /** The pay button pressed: the bonus dialog stands before the payment. */
    static DialogFragment bonusDialog(ActMain main) throws InterruptedException {
        String tag = String.valueOf(R.id.dialog_confirm_bonus);
        pay(main, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Screen.settle(300);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses pay until what it opens shows: on a phone the first press may hide the catalogue. */
    static void pay(ActMain main, BooleanSupplier opened) throws InterruptedException {
        screen(main).findViewById(R.id.add_to_cart).performClick();
        if (!Screen.waitFor(opened, 1000)) {
            screen(main).findViewById(R.id.add_to_cart).performClick();
        }
        assertTrue(Screen.waitFor(opened, 10000));
    }

    /** The payment panel that follows, confirmed: the document the server stores. */
    static JSONObject paidDocument(ActMain main, PosServer server) throws Exception {
        View screen = screen(main);
        assertTrue(Screen.waitFor(() -> screen.findViewById(R.id.payment_panel).getVisibility() == View.VISIBLE, 10000));
        screen.findViewById(R.id.payment_confirm).performClick();
        assertTrue(Screen.waitFor(() -> server.getDocuments(COMPANY).length() > 0, 20000));
        JSONArray docs = server.getDocuments(COMPANY);
        return docs.getJSONObject(docs.length() - 1);
    }

    /** The view of the id in the windows on screen (the dialog stack's among them). */
    static View shown(int id) {
        for (View window : Screen.windows()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    final ActivityController<ActMain> main;
    final View screen;
    private final PosServer server;

    private CashDesk(PosServer server, ActivityController<ActMain> main) {
        this.server = server;
        this.main = main;
        this.screen = main.get().getSupportFragmentManager().findFragmentByTag("content").getView();
    }

    static CashDesk open(PosServer server) throws Exception {
        CashDesk desk = new CashDesk(server, signedIn(server, PosServer.readSeed(null)));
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
