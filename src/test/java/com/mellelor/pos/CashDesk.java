package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.settings.ActSettings;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import posserver.PosServer;
import printer2.LibCache;

/**
 * The cash desk's steps from the launcher that the tests share: signed in with the seed's first
 * account (the owner), a shift open on its register, products taken and the receipt paid; the
 * register tests open the register list (the drawer's cash register row, the settings' register
 * row) and a register's screen and hand its result back, then sell Milk and Cheese (338.00); the
 * device tests use an instance, with products entered by barcode and the receipt paid in cash.
 * Server is the rule that starts the server stand-in for a test with the seed as it is.
 */
final class CashDesk {

    static final String COMPANY = "5f0000000000000000000001";

    /**
     * The server stand-in with the seed as it is, started before each test, named in the app's
     * server setting and stopped after it.
     */
    static final class Server extends ExternalResource {
        private PosServer server;

        @Override
        protected void before() throws IOException {
            server = PosServer.start(0);
            Screen.useServer(server);
        }

        @Override
        protected void after() {
            server.stop();
        }

        PosServer get() {
            return server;
        }
    }

    /**
     * Signs in with the seed's owner and starts the sync; the main screen's intent once the sync is
     * done and what the test needs is loaded. A cache read while the sync's saving thread writes its
     * file finds it cut short and deletes it, so the cache is read once the sync is done.
     */
    static Intent mainScreen(JSONObject seed, BooleanSupplier loaded, long timeoutMs) throws Exception {
        JSONObject user = seed.getJSONArray("users").getJSONObject(0);
        Activity start = Screen.signIn(user.getString("email"), user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(start).getNextStartedActivity();
        Screen.startSync();
        assertTrue(Screen.waitFor(() -> LibCache.hasSyncTimestamp() && loaded.getAsBoolean(), timeoutMs));
        return next;
    }

    /**
     * Signed in as the seed's first user, the sync started and the main screen opened once the
     * products, clients and the user's registers are loaded.
     */
    static ActivityController<ActMain> signedIn(PosServer server, JSONObject seed) throws Exception {
        Screen.useServer(server);
        Intent next = mainScreen(seed, () -> !LibCache.getProducts().isEmpty() && !LibCache.getClients().isEmpty()
                && !LibUtils.getAccountsForUser().isEmpty(), 60000);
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
        this.screen = screen(main.get());
    }

    static CashDesk open(Server server) throws Exception {
        CashDesk desk = new CashDesk(server.get(), signedIn(server.get(), PosServer.readSeed(null)));
        Screen.settle(500);
        openShift(desk.main.get());
        RecyclerView products = desk.screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 5000));
        return desk;
    }

    /** A product's barcode typed into this cash desk's search field. */
    void enter(String barcode) throws InterruptedException {
        enter(screen, barcode);
    }

    /** A product's barcode typed into the cash desk's search field, as a hand scanner types it. */
    static void enter(View screen, String barcode) throws InterruptedException {
        EditText field = screen.findViewById(R.id.edit_barcode);
        field.setText(barcode);
        // the cash desk takes the code after its 500 ms pause and clears the field; the program's
        // clock moves less than the real one on a busy machine, so a fixed wait may end before it
        Screen.waitFor(() -> field.getText().length() == 0, 10000);
        Screen.settle(300);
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

    /** A sale of two Milk (178.00) from the main store, paid in cash by the user, as the server holds it. */
    static JSONObject heldSale(JSONObject user) throws Exception {
        return new JSONObject()
                .put("_id", "5f0000000000000000000a01").put("type", "sales").put("number", "17").put("uuid", "sale-17")
                .put("date", System.currentTimeMillis() / 1000).put("_user", user.getString("_id"))
                .put("_register", "5f0000000000000000000501").put("_shift", "5f0000000000000000000901")
                .put("from", new JSONObject().put("_id", "5f0000000000000000000201").put("name", "Main store").put("type", "stores"))
                .put("to", new JSONObject().put("_id", "5f0000000000000000000801").put("name", "Walk-in customer").put("type", "clients"))
                .put("sub", 178).put("sum", 178).put("cash", 178).put("qty", -2)
                .put("payments", new JSONObject().put("orders_sum", 178).put("paid", true))
                .put("products", new JSONArray().put(new JSONObject()
                        .put("_id", "5f0000000000000000000701").put("qty", -2).put("price", 89).put("sub", 178).put("sum", 178)
                        .put("product", new JSONObject().put("name", "Milk 1 l").put("unit", "pcs").put("type", "inventory"))));
    }

    /** Answers a request that a test's own handler took with this JSON text. */
    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The server's seed with the company in the country ("country_KZ" ...). */
    static JSONObject seedIn(String country) throws Exception {
        JSONObject seed = PosServer.readSeed(null);
        seed.getJSONObject("companies").getJSONObject(COMPANY).getJSONObject("data").getJSONObject("settings")
                .getJSONObject("company").put("country", country);
        return seed;
    }

    /** Signs in with the seed's owner and opens the main screen once the sync is done. */
    static ActMain signIn(JSONObject seed) throws Exception {
        return signIn(seed, () -> true);
    }

    /** Signs in with the seed's owner and opens the main screen once the sync is done and what the test needs is loaded. */
    static ActMain signIn(JSONObject seed, BooleanSupplier loaded) throws Exception {
        Intent next = mainScreen(seed, loaded, 30000);
        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        Screen.settle(500);
        return main;
    }

    /** The drawer's cash register row opens the settings, their register row the register list. */
    static ActKktConnection registers(ActMain main) throws InterruptedException {
        ActSettings settings = settings(main);
        settingsRow(settings, settings.getString(R.string.kkt_label)).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActKktConnection.class, opened).setup().get();
    }

    /** The drawer's cash register row opens the settings. */
    static ActSettings settings(ActMain main) throws InterruptedException {
        main.selectMenuItem(R.id.menu_kkt);
        ActSettings settings = Robolectric.buildActivity(ActSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle(300);
        return settings;
    }

    /** The settings row showing the text, scrolled to. */
    static View settingsRow(ActSettings settings, String text) throws InterruptedException {
        RecyclerView list = settings.findViewById(R.id.RecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screen.settle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            ArrayList<View> found = new ArrayList<>();
            if (holder != null) {
                holder.itemView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            if (!found.isEmpty()) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no settings row shows " + text);
    }

    /** Presses the drawer's row of the id. */
    static void pressDrawerRow(ActMain main, int id) {
        ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("FrgMenuDrawer").getView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemIdAtPosition(i) == id) {
                rows.performItemClick(null, i, id);
            }
        }
    }

    /** The activity last started for a result (by its class, or the app stand-in answering it), set up. */
    static <T extends Activity> T started(Activity from, Class<T> type) throws InterruptedException {
        assertTrue(Screen.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null, 20000));
        ShadowActivity.IntentForResult opened = shadowOf(from).peekNextStartedActivityForResult();
        if (opened.intent.getComponent() != null) {
            assertEquals(type.getName(), opened.intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, new Intent(opened.intent)).setup().get();
    }

    /** Hands the finished screen's result to the activity that started it for one. */
    static void handBack(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        Intent opened = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The cash desk's empty panel opens a shift on the user's register; the cash desk's view. */
    static View openShift(ActMain main) throws InterruptedException {
        View screen = screen(main);
        screen.findViewById(R.id.empty_container).performClick();
        View pay = screen.findViewById(R.id.add_to_cart);
        assertTrue(Screen.waitFor(() -> pay.getVisibility() == View.VISIBLE, 20000));
        return screen;
    }

    /**
     * Milk (89) and Cheese (249), 338.00, paid with the cash given or, with none, by card.
     */
    static void sell(View screen, String cash) throws InterruptedException {
        toPayment(screen);
        if (cash != null) {
            ((EditText) screen.findViewById(R.id.payment_cash)).setText(cash);
            screen.findViewById(R.id.payment_confirm).performClick();
        } else {
            screen.findViewById(R.id.payment_card).performClick();
        }
    }

    /**
     * Milk and Cheese in the cart and the payment panel open, past the cash desk's 5 s guard
     * against a double payment.
     */
    static void toPayment(View screen) throws InterruptedException {
        Screen.settle(5000);
        RecyclerView products = screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 5000));
        for (String name : new String[] {"Milk", "Cheese"}) {
            add(products, name);
        }
        openPayment(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_panel).getVisibility());
    }

    /** The catalogue's first two products in the cart and the payment panel opened. */
    static void firstTwoToPayment(View screen) throws InterruptedException {
        RecyclerView products = screen.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 1, 5000));
        products.getChildAt(0).performClick();
        Screen.settle(300);
        products.getChildAt(1).performClick();
        Screen.settle(300);
        openPayment(screen);
    }

    /** Pay pressed: on a phone the first press hides the catalogue, the second goes on to payment. */
    static void openPayment(View screen) throws InterruptedException {
        screen.findViewById(R.id.add_to_cart).performClick();
        screen.findViewById(R.id.add_to_cart).performClick();
        Screen.settle(300);
    }

    /** Types the text into the input of the open dialog that the id tags, and presses its OK. */
    static void answer(ActMain main, int dialog, String text) {
        ((EditText) ReflectionHelpers.getField(main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(dialog)), "input")).setText(text);
        Screen.press(main.getString(R.string.ok));
    }

    /** Taps the catalogue's row of the product, scrolled into view. */
    static void add(RecyclerView products, String name) throws InterruptedException {
        for (int at = 0; at < products.getAdapter().getItemCount(); at++) {
            products.scrollToPosition(at);
            Screen.settle(50);
            for (int i = 0; i < products.getChildCount(); i++) {
                TextView row = (TextView) products.getChildAt(i);
                if (row.getText().toString().startsWith(name)) {
                    row.performClick();
                    Screen.settle(300);
                    return;
                }
            }
        }
        throw new AssertionError("no product " + name);
    }
}
