package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.pos.settings.ActSettings;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import posserver.PosServer;
import printer2.LibCache;

/**
 * What the register tests do as a user from the launcher: sign in with the seed's owner, open the
 * register list (the drawer's cash register row, the settings' register row) and a register's
 * screen, hand its result back, open a shift on the cash desk and sell Milk and Cheese (338.00).
 */
final class CashDesk {

    static final String COMPANY = "5f0000000000000000000001";

    private CashDesk() {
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
        JSONObject user = seed.getJSONArray("users").getJSONObject(0);
        Activity start = Screen.signIn(user.getString("email"), user.getString("password"));
        assertTrue(Screen.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(start).getNextStartedActivity();
        Screen.startSync();
        assertTrue(Screen.waitFor(LibCache::hasSyncTimestamp, 30000));
        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        Screen.settle(500);
        return main;
    }

    /** The drawer's cash register row opens the settings, their register row the register list. */
    static ActKktConnection registers(ActMain main) throws InterruptedException {
        main.selectMenuItem(R.id.menu_kkt);
        ActSettings settings = Robolectric.buildActivity(ActSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle(300);
        RecyclerView list = settings.findViewById(R.id.RecyclerView);
        String label = settings.getString(R.string.kkt_label);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screen.settle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            ArrayList<View> found = new ArrayList<>();
            if (holder != null) {
                holder.itemView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            }
            if (!found.isEmpty()) {
                holder.itemView.performClick();
                Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
                return Robolectric.buildActivity(ActKktConnection.class, opened).setup().get();
            }
        }
        throw new AssertionError("no settings row shows " + label);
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
        View screen = main.getSupportFragmentManager().findFragmentByTag("content").getView();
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
        // on a phone the first press hides the catalogue, the second goes on to payment
        screen.findViewById(R.id.add_to_cart).performClick();
        screen.findViewById(R.id.add_to_cart).performClick();
        Screen.settle(300);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_panel).getVisibility());
    }

    private static void add(RecyclerView products, String name) throws InterruptedException {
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
