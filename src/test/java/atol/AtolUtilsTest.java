/*
 * Exercises AtolUtils' asynchronous register calls against the Fptr driver it hands out, and reads
 * the driver's record list to see what each call did. Each call reports through Result, whose
 * await runs the main looper until a callback arrives. since() drops records made before the test,
 * so records from earlier tests do not count. The tests cover opening a shift and taking in cash,
 * printing a sale receipt from JSON, and a cash income the driver refuses.
 */
package atol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Receipt;

import printer2.LibCache;

import ru.obvonex.drivers10.fptr.Fptr;

/**
 * The fiscal register job: a shift is opened and cash taken in through AtolUtils, as the shift screen
 * does it, and a sale's receipt names its positions.
 */
@RunWith(RobolectricTestRunner.class)
public class AtolUtilsTest {

    /** Records what the task reported to its callback on the UI thread. */
    static class Result implements AtolUtils.OperationCallback {
        /**
         * Released by either callback, so await returns on success and on error alike.
         */
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        int errorCode;
        String errorText;

        @Override
        public void onSuccess() {
            success = true;
            done.countDown();
        }

        @Override
        public void onError(int errorCode, String errorText) {
            this.errorCode = errorCode;
            this.errorText = errorText;
            done.countDown();
        }

        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Callbacks arrive on the UI thread, so the main looper must run for them to fire.
            // Waiting in 20 ms slices keeps it running until the latch opens or ten seconds pass.
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("callback not called", 0, done.getCount());
            return this;
        }
    }

    private static List<Fptr.Record> since(Fptr fptr, int from) {
        List<Fptr.Record> records = fptr.getRecords();
        // Copies the tail, so the result does not change as the driver adds more records.
        return new ArrayList<>(records.subList(from, records.size()));
    }

    @Test
    public void openShiftThenCashIncomeIsRecordedByTheRegister() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Fptr fptr = (Fptr) AtolUtils.getFptr(context);
        int before = fptr.getRecords().size();

        Result opened = new Result();
        AtolUtils.openShiftAsync(context, "Cashier One", opened);
        assertTrue(opened.await().success);

        Result cash = new Result();
        AtolUtils.cashIncomeAsync(context, 150.5, cash);
        assertTrue(cash.await().success);

        // A second opening finds the shift open (driver error 83), which the job counts as success.
        Result again = new Result();
        AtolUtils.openShiftAsync(context, "Cashier One", again);
        assertTrue(again.await().success);

        List<Fptr.Record> made = since(fptr, before);
        // Only two records: the second opening adds nothing, yet it reports success.
        assertEquals(2, made.size());
        assertEquals("openShift", made.get(0).kind);
        assertEquals("Cashier One", made.get(0).operatorName);
        assertEquals("cashIncome", made.get(1).kind);
        // compareTo ignores scale, so 150.5 matches a sum stored as 150.50.
        assertEquals(0, new BigDecimal("150.5").compareTo(made.get(1).sum));
        // The cash income lands in the shift just opened.
        assertEquals(made.get(0).shiftNumber, made.get(1).shiftNumber);
    }

    @Test
    public void aSaleReceiptNamesItsPositions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Fptr fptr = (Fptr) AtolUtils.getFptr(context);
        int before = fptr.getRecords().size();
        LibCache.init(context, "5f0000000000000000000001");
        // a sale of Bread and Cheese as the cash desk sends it (quantities of a sale are negative)
        JSONObject sale = new JSONObject().put("type", "sales").put("sum", 304).put("cash", 304)
                .put("from", new JSONObject().put("_id", "5f0000000000000000000201").put("name", "Main store").put("type", "stores"))
                .put("to", new JSONObject().put("_id", "5f0000000000000000000801").put("name", "Walk-in customer").put("type", "clients"))
                .put("products", new JSONArray().put(line("5f0000000000000000000703", "Bread", 55))
                        .put(line("5f0000000000000000000702", "Cheese", 249)));

        Result printed = new Result();
        AtolUtils.printSaleReceiptAsync(context, Receipt.fromJson(sale), false, printed);
        // The driver's error text is the assertion message, so a refused receipt shows why.
        assertTrue(printed.await().errorText, printed.success);

        List<Fptr.Record> made = since(fptr, before);
        // The receipt is taken as the last new record, so other records made before it by the same
        // call are allowed.
        Fptr.Record receipt = made.get(made.size() - 1);
        assertEquals("receipt", receipt.kind);
        assertEquals(2, receipt.positions.size());
        assertEquals("Bread", receipt.positions.get(0).text);
        assertEquals("Cheese", receipt.positions.get(1).text);
    }

    private static JSONObject line(String id, String name, double price) throws Exception {
        // Each line is one piece whose price, sub and sum all equal the given price, so Bread 55
        // and Cheese 249 add up to the 304 the sale declares.
        return new JSONObject().put("_id", id).put("qty", -1).put("price", price).put("sub", price).put("sum", price)
                .put("vat", 10).put("product", new JSONObject().put("name", name).put("unit", "pcs").put("type", "inventory"));
    }

    @Test
    public void cashIncomeTheDriverRefusesReportsItsErrorToTheCallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Fptr fptr = (Fptr) AtolUtils.getFptr(context);
        int before = fptr.getRecords().size();

        Result cash = new Result();
        // A zero amount is what the driver refuses here.
        AtolUtils.cashIncomeAsync(context, 0, cash);
        cash.await();

        assertEquals(false, cash.success);
        // The callback must carry the driver's own last error code and description, and nothing
        // may be recorded.
        assertEquals(fptr.errorCode(), cash.errorCode);
        assertTrue(cash.errorCode != 0);
        assertEquals(fptr.errorDescription(), cash.errorText);
        assertEquals(0, since(fptr, before).size());
    }
}
