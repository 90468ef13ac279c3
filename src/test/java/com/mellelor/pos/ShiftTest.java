/*
 * Drives a cash-desk shift through the UI. openShift signs in, waits for products and opens a
 * shift. sell rings up the first listed product for cash and returns the sum of the document the
 * server stored. closeShift closes the shift through the current-shift dialog, then checks the
 * server and the main screen. The two tests differ only in the register each one inspects: the
 * ATOL Fptr, whose recorded calls kinds lists, or a LocalFiscalCore bound as the fiscal-core
 * service, whose documents documentKinds lists. Each test saves its register type before
 * openShift.
 */
package com.mellelor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fiscal.FiscalService;

import atol.AtolUtils;

import com.mellelor.pos.lib.KktHelper;
import com.mellelor.pos.lib.LibUtils;
import com.multisoft.drivers.fiscalcore.LocalFiscalCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;
import printer2.LibCache;
import printer2.Money;
import ru.obvonex.drivers10.fptr.Fptr;

/**
 * A shift on the cash desk, from the launcher: opened, sold in twice, its details (totals, X
 * report) seen and closed through the main screen's menu, with the ATOL register and with the
 * MSPOS fiscal core.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

    private static final String COMPANY = "5f0000000000000000000001";

    @Rule
    public final CashDesk.Server server = new CashDesk.Server();

    @Test
    public void anAtolShiftShowsItsTotalsAndClosesWithAZReport() throws Exception {
        // Saved before sign-in, so the shift opens on the register this test then reads through
        // fptr.
        KktHelper.saveKktType(0);
        Fptr fptr = (Fptr) AtolUtils.getFptr(RuntimeEnvironment.getApplication());
        ActMain main = openShift();
        // The check looks at the last record, not just any record, so opening the shift is the
        // most recent register call at this point.
        assertEquals("openShift", kinds(fptr).get(kinds(fptr).size() - 1));
        // The total is the two stored sums added together. For example, sums of 89 and 89 make
        // 178, and each revenue view must then read Money.formatDecimal(178, 2, null).
        double total = sell(main) + sell(main);

        // the menu's shift details show the two sales; their print makes an X report
        shadowOf(main).clickMenuItem(R.id.action_shift_detail);
        // Robolectric only records the intent that starts the details screen, so the test waits
        // for it and builds ActDetail from it itself.
        assertTrue(Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
        ActDetail detail = Robolectric.buildActivity(ActDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle(300);
        assertEquals(main.getString(R.string.lib_app_name_cash_shift, LibUtils.getShiftNumber()), detail.getTitle().toString());
        assertEquals(Money.formatDecimal(total, 2, null), ((TextView) detail.findViewById(R.id.revenue_card_view)).getText().toString());
        assertEquals(Money.formatDecimal(total, 2, null), ((TextView) detail.findViewById(R.id.revenue_voucher_view)).getText().toString());
        // One line per sale, so two sales give "2".
        assertEquals("2", ((TextView) detail.findViewById(R.id.item_count_view)).getText().toString());
        // The action button opens a list, and its print row asks the register for the report that
        // the wait below looks for as "report1".
        detail.findViewById(R.id.action_button).performClick();
        Screen.settle(300);
        Screen.pressRow(R.id.action_print);
        assertTrue(Screen.waitFor(() -> kinds(fptr).contains("report1"), 20000));
        detail.finish();

        closeShift(main);
        // Closing must leave closeShift as the latest register call, after the report.
        assertEquals("closeShift", kinds(fptr).get(kinds(fptr).size() - 1));
    }

    @Test
    public void theMsposCoreClosesItsDayWithTheShift() throws Exception {
        // Registering the core before it is bound makes "registration" its first document, as the
        // final list expects.
        LocalFiscalCore core = new LocalFiscalCore("0001", "9999000000000001");
        core.Register("Cashier", "7700000000", "Shop", 1, 0, "Shop", "shop@example.com", 1, null);
        Intent bind = new Intent("com.multisoft.drivers.fiscalcore.IFiscalCore").setPackage("com.multisoft.drivers.fiscalcore")
                .setComponent(new ComponentName("com.multisoft.drivers.fiscalcore", "com.multisoft.fiscalcore"));
        // Robolectric answers a bindService for this exact intent with the core as the binder, so
        // FiscalService.bindService below connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), core);
        FiscalService.getInstance().bindService(RuntimeEnvironment.getApplication());
        KktHelper.saveKktType(2);
        ActMain main = openShift();
        // The core's documents arrive asynchronously, so the test waits instead of asserting at
        // once.
        assertTrue(Screen.waitFor(() -> documentKinds(core).contains("openDay"), 5000));
        sell(main);
        closeShift(main);
        assertTrue(Screen.waitFor(() -> documentKinds(core).contains("closeDay"), 5000));
        // Exact list and order: the one sale is a single receipt between the opening and the
        // closing of the day, with no other documents.
        assertEquals(Arrays.asList("registration", "openDay", "receipt", "closeDay"), documentKinds(core));
    }

    /** Signs in, loads the data (the whole sync, whose shift step would clear a shift opened meanwhile) and opens a shift. */
    private ActMain openShift() throws Exception {
        // Waits until products are cached, so sell finds product rows to click.
        ActMain main = CashDesk.signIn(PosServer.readSeed(null), () -> !LibCache.getProducts().isEmpty());
        CashDesk.openShift(main);
        return main;
    }

    /** One product sold for cash; the sum of the document the server keeps. */
    private double sell(ActMain main) throws Exception {
        // The count is taken first, so the wait below detects this sale's document rather than one
        // already held.
        int before = server.get().getDocuments(COMPANY).length();
        RecyclerView products = main.findViewById(R.id.product_list);
        assertTrue(Screen.waitFor(() -> products.getChildCount() > 0, 5000));
        products.getChildAt(0).performClick();
        Screen.settle(300);
        CashDesk.openPayment(CashDesk.screen(main));
        main.findViewById(R.id.payment_confirm).performClick();
        // The sale counts only once the server holds more documents than before.
        assertTrue(Screen.waitFor(() -> server.get().getDocuments(COMPANY).length() > before, 20000));
        // the cash desk takes the next confirmation 5 s after this one
        Screen.settle(5000);
        JSONArray docs = server.get().getDocuments(COMPANY);
        // The newest stored document is taken to be this sale.
        return docs.getJSONObject(docs.length() - 1).getDouble("sum");
    }

    /** The current shift's dialog closes it: the server keeps it closed and the cash desk has none. */
    private void closeShift(ActMain main) throws Exception {
        // The id is read before the dialog closes the shift, so the server's copy of that shift
        // can be found afterwards.
        String shiftId = LibUtils.getShiftId();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.dlg_curr_shift).isVisible());
        shadowOf(main).clickMenuItem(R.id.dlg_curr_shift);
        assertTrue(Screen.waitFor(() -> Screen.shows(main.getString(R.string.dlg_title_cur_shift)), 5000));
        Screen.press(main.getString(R.string.dlg_title_close_shift));
        Screen.settle(500);
        Screen.press(main.getString(android.R.string.yes));
        assertTrue(Screen.waitFor(() -> {
            JSONArray shifts = server.get().getShifts(COMPANY);
            for (int i = 0; i < shifts.length(); i++) {
                JSONObject shift = shifts.optJSONObject(i);
                // A shift counts as closed once the server's record with this id has a non-null
                // "closed".
                if (shift.optString("_id").equals(shiftId) && !shift.isNull("closed")) {
                    return true;
                }
            }
            return false;
        }, 20000));
        // The visible empty container and the hidden current-shift item show that the desk no
        // longer has a shift.
        assertTrue(Screen.waitFor(() -> main.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE, 5000));
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.dlg_curr_shift).isVisible());
    }

    /**
     * Record kinds in the order the Fptr stored them, so index size-1 is the latest call.
     */
    private static List<String> kinds(Fptr fptr) {
        List<String> kinds = new ArrayList<>();
        for (Fptr.Record record : fptr.getRecords()) {
            kinds.add(record.kind);
        }
        return kinds;
    }

    private static List<String> documentKinds(LocalFiscalCore core) {
        List<String> kinds = new ArrayList<>();
        for (LocalFiscalCore.Document document : core.getDocuments()) {
            kinds.add(document.kind);
        }
        return kinds;
    }
}
