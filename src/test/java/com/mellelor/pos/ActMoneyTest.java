/*
 * Moves cash into and out of the drawer with an ATOL register linked, and checks three places that
 * must agree. The server must store the movements as orders, the register must record them, and
 * the money check must show the register's cash before and after. After sign-in, a shift is opened
 * and the drawer's money row is reached. Each movement opens an ActMoney from a MoneyFragment
 * button and saves it through the menu. A withdrawal with an empty sum must stay open with a
 * required-field error and send nothing.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import atol.AtolUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibUtils;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import posserver.PosServer;
import printer2.LibCache;
import printer2.Money;
import ru.obvonex.drivers10.fptr.Fptr;

/**
 * The drawer's cash in and out row, with the ATOL register linked: 700 in and 250 out are
 * registered on the register, stored by the server as orders, and the money check shows the
 * register's cash moved by both; a withdrawal without a sum is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDialogActivity.class)
public class ActMoneyTest {

    /**
     * The company whose orders the seeded server is asked for.
     */
    private static final String COMPANY = "5f0000000000000000000001";

    @Test
    public void moneyInAndOutReachTheServerAndTheRegister() throws Exception {
        PosServer server = PosServer.start(0);
        try {
            Screen.useServer(server);
            KktHelper.saveKktType(0);
            Fptr fptr = (Fptr) AtolUtils.getFptr(RuntimeEnvironment.getApplication());
            // The sign-in waits until the cache holds both accounts and suppliers before the
            // drawer is used.
            ActMain main = CashDesk.signIn(PosServer.readSeed(null),
                    () -> !LibCache.getAccounts().isEmpty() && !LibCache.getSuppliers().isEmpty());

            // the cash desk opens a shift on the user's register
            main.findViewById(R.id.empty_container).performClick();
            // The shift counts as open once the cache holds the register of the signed-in user.
            assertTrue(Screen.waitFor(() -> LibCache.getRegister(LibUtils.getRegisterId()) != null, 20000));
            CashDesk.pressDrawerRow(main, R.id.menu_money);
            Screen.settle(300);
            // Before any movement, the money check must show 5000.
            assertMoneyCheckShows(main, 5000);

            ActMoney deposit = open(main, R.string.money_in);
            assertEquals(main.getString(R.string.title_money_debit), deposit.getTitle().toString());
            save(deposit, "700");
            assertTrue(Screen.waitFor(deposit::isFinishing, 20000));

            ActMoney withdrawal = open(main, R.string.money_out);
            assertEquals(main.getString(R.string.title_money_credit), withdrawal.getTitle().toString());
            // An empty sum must be refused: the screen stays open, the layout shows the
            // required-field error, and the order count stays at 1 from the deposit.
            save(withdrawal, "");
            Screen.settle(500);
            assertFalse(withdrawal.isFinishing());
            assertEquals(main.getString(R.string.error_field_required),
                    String.valueOf(((TextInputLayout) withdrawal.findViewById(R.id.money_amount_layout)).getError()));
            assertEquals(1, server.getOrders(COMPANY).length());
            save(withdrawal, "250");
            assertTrue(Screen.waitFor(withdrawal::isFinishing, 20000));

            JSONArray orders = server.getOrders(COMPANY);
            assertEquals(2, orders.length());
            assertEquals("debit", orders.getJSONObject(0).getString("type"));
            assertEquals(700, orders.getJSONObject(0).getDouble("sum"), 0.001);
            assertEquals("credit", orders.getJSONObject(1).getString("type"));
            assertEquals(250, orders.getJSONObject(1).getDouble("sum"), 0.001);
            // Earlier register records are not checked; the last two must be the deposit and then
            // the withdrawal, in that order.
            List<Fptr.Record> records = fptr.getRecords();
            records = records.subList(records.size() - 2, records.size());
            assertEquals("cashIncome", records.get(0).kind);
            assertEquals(700, records.get(0).sum.doubleValue(), 0.001);
            assertEquals("cashOutcome", records.get(1).kind);
            assertEquals(250, records.get(1).sum.doubleValue(), 0.001);
            // Worked case: 5000 + 700 − 250 = 5450.
            assertMoneyCheckShows(main, 5450);
        } finally {
            server.stop();
        }
    }

    /** The money check button of MoneyFragment shows the register's cash as the server holds it. */
    private static void assertMoneyCheckShows(ActMain main, double money) throws InterruptedException {
        // The expected text is formatted with Money.formatMoney and also passed as the assertion
        // message, so a failure shows what was awaited.
        Screen.press(main.getString(R.string.money_check));
        String text = main.getString(R.string.confirm_money_checkout, Money.formatMoney(money));
        assertTrue(text, Screen.waitFor(() -> Screen.shows(text), 20000));
        Screen.press(main.getString(android.R.string.ok));
        Screen.settle(300);
    }

    /** The MoneyFragment button with the given word opens ActMoney. */
    private static ActMoney open(ActMain main, int word) {
        Screen.press(main.getString(word));
        // The button press only records the started intent; the test builds ActMoney from it
        // itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActMoney.class, intent).setup().get();
    }

    /**
     * Fills the sum and a fixed "Till" comment, then presses the save menu item. An empty sum is
     * passed as is, to test the refusal.
     */
    private static void save(ActMoney screen, String sum) {
        ((EditText) screen.findViewById(R.id.money_amount_input)).setText(sum);
        ((EditText) screen.findViewById(R.id.money_comment_input)).setText("Till");
        shadowOf(screen).clickMenuItem(R.id.action_save);
    }
}
