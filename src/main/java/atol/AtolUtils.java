/*
 * Drives a receipt device through the IFptr driver: it prints sale and return receipts, shift and
 * X/Z reports, and cash income and outcome, and it reads, writes or resets device settings. Each
 * public *Async method wraps the one shared driver from getFptr in an AsyncTask. Most tasks load
 * the saved settings string in onPreExecute, call a private worker in doInBackground, and map the
 * int or object result to the callback in onPostExecute. Most workers apply those settings and
 * open the driver first if it is not already open. Several workers react to chosen error codes by
 * cancelling the open document or running printReport, then call themselves again. The sno value
 * and a set of sno codes are kept in SharedPreferences next to the settings string.
 */
package atol;

import app.barcode2.BarcodeEncoder;
import app.log.AppLogger;
import app.model.Client;
import app.model.Counterparty;
import app.model.Document;
import app.model.Product;
import app.model.Receipt;
import app.model.SaleItem;
import app.model2.ProductKind;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import printer2.DateUtils;
import printer2.Money;

import ru.obvonex.drivers10.fptr.Fptr;
import ru.obvonex.drivers10.fptr.IFptr;
import ru.obvonex.drivers10.fptr.settings.SettingsActivity;

/**
 * Holds only static members and nested task classes. Every task works on the single driver stored
 * in the static field, so device state left by one call, such as the open connection and the
 * params already set, carries into the next call.
 */
@SuppressWarnings("FieldCanBeLocal")
public abstract class AtolUtils {

    /**
     * Created lazily by getFptr and assigned only while it is still null, so every task and worker
     * gets this same instance.
     */
    private static IFptr driver;
    /**
     * Preference key for the driver settings string that most tasks apply before opening the
     * device. saveSettings writes it, and removes it when given an empty or null string.
     */
    private static final String PREF_ATOL_SETTINGS = "com.mellelor.pos.atol.AtolUtils.PREF_ATOL_SETTINGS";
    /**
     * Preference key for the saved sno int. saveSno removes the key for 0, and getSavedSno reads a
     * missing key back as 0.
     */
    private static final String PREF_ATOL_SNO = "com.mellelor.pos.atol.AtolUtils.PREF_ATOL_SNO";
    /**
     * Preference key for the string set of sno codes that getSavedSnoSet builds from the device
     * bit mask.
     */
    private static final String PREF_ATOL_SNO_SET = "com.mellelor.pos.atol.AtolUtils.PREF_ATOL_SNO_SET";

    /**
     * Receives the outcome of ReadSettingsTask from onPostExecute, which AsyncTask runs on the
     * main thread. onSettings gets the values read; onError gets the driver's errorCode and
     * errorDescription when opening or applying settings failed.
     */
    public interface SettingsCallback{
        void onSettings(SettingsInfo settings);
        void onError(int errorCode, String errorText);
    }

    /**
     * Receives the outcome of QueryTask. onError gets the driver's current error when
     * queryDeviceInfo returned null.
     */
    public interface QueryCallback {
        void onQuery(QueryResult query);
        void onError(int errorCode, String errorText);
    }

    /**
     * Receives the outcome of SendJsonTask. onSuccess gets the driver's response parsed as JSON,
     * or an empty object when that text does not parse. onError gets -1 when the request itself
     * could not be built.
     */
    public interface JsonCallback{
        void onSuccess(JSONObject json);
        void onError(int errorCode, String errorText);
    }

    /**
     * Shared by every task with an int result. Depending on the task, onError's code is either the
     * worker's return value or the driver's errorCode at that moment, as noted on each task.
     */
    public interface OperationCallback{
        void onSuccess();
        void onError(int errorCode, String errorText);
    }

    /**
     * Maps a unit label to a numeric unit code. The label is trimmed and lowercased with
     * Locale.ROOT first, so " ШТ. " matches "шт." and gives 0, and "Кг" gives 11. Any label not
     * listed, including an empty one, falls to 255. A null unit throws NullPointerException at
     * trim. Both position registration methods call this with product.getUnit().
     */
    public static int getUnitCode(String unit) {
        int code;
        switch (unit.trim().toLowerCase(Locale.ROOT)) {
            case "шт", "шт.", "штук", "штуки", "ед", "ед.":
                code = 0;
                break;
            case "гр", "гр.", "грамм", "граммы":
                code = 10;
                break;
            case "кг", "кгр", "кгр.":
                code = 11;
                break;
            case "т", "т.", "тонна":
                code = 12;
                break;
            case "см.", "см":
                code = 20;
                break;
            case "дм.", "дм":
                code = 21;
                break;
            case "м", "м.", "метр":
                code = 22;
                break;
            case "кв.см.", "кв см", "кв.см", "кв. см.":
                code = 30;
                break;
            case "кв. дм.", "кв дм", "кв.дм", "кв.дм.":
                code = 31;
                break;
            case "кв м", "кв.м", "кв.м.", "кв. м.":
                code = 32;
                break;
            case "кв.ч.", "кв.ч":
                code = 50;
                break;
            case "гкал", "гкал.", "гкалл", "гкалл.":
                code = 51;
                break;
            case "мл", "мл.":
                code = 40;
                break;
            case "л", "л.", "литр":
                code = 41;
                break;
            case "км", "к.м.", "куб.м", "куб.м.":
                code = 42;
                break;
            case "сут", "сут.", "сутки", "д", "д.", "день":
                code = 70;
                break;
            case "час", "ч", "ч.":
                code = 71;
                break;
            case "мин", "мин.", "минута":
                code = 72;
                break;
            case "сек", "сек.", "секунда", "с", "с.":
                code = 73;
                break;
            case "кбайт", "кб", "кб.":
                code = 80;
                break;
            case "мбайт", "мб", "мб.":
                code = 81;
                break;
            case "гбайт", "гб", "гб.":
                code = 82;
                break;
            case "тбайт", "тб", "тб.":
                code = 83;
                break;
            default:
                code = 255;
                break;
        }
        return code;
    }

    /**
     * Opens the device if needed, then reads each setting the same way: a setting id goes into
     * param 65650, readDeviceSetting runs, and the value is taken from 65651. A failed read leaves
     * that field at its starting value ("", 0 or false) and does not stop the method, so a partly
     * readable device still yields a SettingsInfo. null comes back only when setSettings or open
     * fails, and ReadSettingsTask then reports the driver's error.
     */
    private static SettingsInfo readDeviceSettings(IFptr fptr, String defaults) {

        if (!fptr.isOpened()) {
            if (fptr.setSettings(defaults) != 0)
                return null;
            if (fptr.open() != 0)
                return null;
        }

        String inn = "";
        int taxSystem = 0, sno, ofdChannel = 0, snoFromDevice, ffd;
        String operatorName = "", address = "";
        int operatorId = 0;
        boolean securityFlag = false, onlineFlag = false;

        // Each block sets its own id just before reading. No block depends on the value left by
        // another, and the order of these reads has no effect on the result.
        fptr.setParam(65650, 273);
        if (fptr.readDeviceSetting() == 0)
            inn = fptr.getParamString(65651);

        fptr.setParam(65650, 274);
        if (fptr.readDeviceSetting() == 0)
            taxSystem = (int) fptr.getParamInt(65651);

        fptr.setParam(65650, 1000);
        if (fptr.readDeviceSetting() == 0)
            operatorName = fptr.getParamString(65651);

        fptr.setParam(65650, 1001);
        if (fptr.readDeviceSetting() == 0)
            operatorId = (int) fptr.getParamInt(65651);

        fptr.setParam(65650, 275);
        if (fptr.readDeviceSetting() == 0)
            address = fptr.getParamString(65651);

        fptr.setParam(65650, 276);
        if (fptr.readDeviceSetting() == 0)
            ofdChannel = (int) fptr.getParamInt(65651);

        // Flags are read as ints and become true only for exactly 1L. writeDeviceSettings stores
        // them back as 1L or 0L, so the two methods round-trip.
        fptr.setParam(65650, 4);
        if (fptr.readDeviceSetting() == 0)
            securityFlag = fptr.getParamInt(65651) == 1L;

        fptr.setParam(65650, 56);
        if (fptr.readDeviceSetting() == 0)
            onlineFlag = fptr.getParamInt(65651) == 1L;

        // This sno comes from the device setting with id 50. Unlike the earlier fields, the else
        // branch sets 0 explicitly, because sno is declared without a starting value.
        fptr.setParam(65650, 50);
        if (fptr.readDeviceSetting() == 0)
            sno = (int) fptr.getParamInt(65651);
        else
            sno = 0;

        // A second source that uses fnQueryData with 65622 set to 9 instead of readDeviceSetting.
        // The value from 1062 is kept in snoFromDevice, apart from sno, and falls back to 0 when
        // the query fails.
        fptr.setParam(65622, 9);
        if (fptr.fnQueryData() == 0)
            snoFromDevice = (int) fptr.getParamInt(1062);
        else
            snoFromDevice = 0;

        fptr.setParam(65622, 11);
        fptr.setParam(65622, 7);
        // ffd is read from 65629 after fnQueryData. The receipt and position methods read this
        // same param after setting 65622 to 7, and compare it to 120 to choose how marking codes
        // are sent.
        if (fptr.fnQueryData() == 0)
            ffd = (int) fptr.getParamInt(65629);
        else
            ffd = 0;
        // The constructor gets eleven values in this order. Reordering the arguments would
        // silently swap fields of the same type, such as the int values.
        return new SettingsInfo(inn, taxSystem, operatorName, operatorId, address, ofdChannel, securityFlag, onlineFlag, sno, snoFromDevice, ffd);
    }

    /**
     * Maps a tax rate to a device tax code by exact comparison of the unboxed Double. 20 gives 7,
     * 10 gives 2, 22 gives 13 and 0 gives 5. A null rate, or any rate not listed such as 12.5 or
     * 20.0001, gives 6. Callers pass the first tax rate of a sale item, or null when the item has
     * no taxes.
     */
    private static int getTaxCode(Double taxRate) {
        int code;
        if (taxRate == null)
            code = 6;
        else {
                if (taxRate == 22)
                    code = 13;
                else if (taxRate == 20)
                    code = 7;
                else if (taxRate == 18)
                    code = 1;
                else if (taxRate == 10)
                    code = 2;
                else if (taxRate == 7)
                    code = 10;
                else if (taxRate == 5)
                    code = 9;
                else if (taxRate == 0)
                    code = 5;
                else
                    code = 6; // Without tax code
        }
        return code;
    }

    /**
     * Opens the device if needed, then cancels the open document. The setup steps return errorCode
     * on failure, while the last line returns cancelReceipt's own result, which CancelReceiptTask
     * passes on to onError as the code.
     */
    private static int cancelReceipt(IFptr fptr, String defaults) {

        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // Recall
        return fptr.cancelReceipt();
    }

    /**
     * Registers cash put into the device, with the amount rounded by Money.round to 2 places. The
     * device connection is prepared the same way as for receipts, and a failed setup returns
     * errorCode before any money is sent.
     */
    private static int cashIncome(IFptr fptr, String defaults, double amount) {

        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // cash
        fptr.setParam(65613, Money.round(amount, 2));
        // Print cash
        int result = fptr.cashIncome();

        int retval;
        if (result != 0) {
            int ec = fptr.errorCode();
            // Codes 82, 12, 67 and 69 cancel the open document and call this method again with the
            // same arguments. Code 68 runs printReport with report type 0, using the current
            // user's name as operator, and then retries. Code 80 counts as success, and any other
            // code is returned unchanged. When the cancel or the report fails, its errorCode is
            // returned instead of retrying.
            switch (ec) {
                case 82: // Cancel last document and try again
                case 12:
                case 67:
                case 69:
                    if (fptr.cancelReceipt() == 0)
                        retval = cashIncome(fptr, defaults, amount);
                    else
                        retval = fptr.errorCode();
                    break;

                case 80:
                    retval = 0;
                    break;

                case 68:
                    // close shift and try again
                    result = printReport(fptr, defaults, LibUtils.getName());
                    if (result == 0)
                        retval = cashIncome(fptr, defaults, amount);
                    else
                        retval = fptr.errorCode();
                    break;

                default:
                    // The returned code goes straight to CashIncomeTask.onResult as the onError
                    // code.
                    retval = ec; // Other cases
                    break;
            }
        } else
            retval = 0;
        return retval;
    }

    /**
     * Same flow as cashIncome for cash taken out: same setup, same 2-place rounding, same error
     * codes and recovery. The device call is cashOutcome, and retries call this method again.
     */
    private static int cashOutcome(IFptr fptr, String defaults, double amount) {

        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // cash
        fptr.setParam(65613, Money.round(amount, 2));
        // Print cash
        int result = fptr.cashOutcome();

        int retval;
        if (result != 0) {
            int ec = fptr.errorCode();
            // The recovery here matches cashIncome case for case. A change to one list of codes
            // likely belongs in both, and in openShift and printReport, which share most of these
            // codes.
            switch (ec) {
                case 82: // Cancel last document and try again
                case 12:
                case 67:
                case 69:
                    if (fptr.cancelReceipt() == 0)
                        retval = cashOutcome(fptr, defaults, amount);
                    else
                        retval = fptr.errorCode();
                    break;

                case 80:
                    retval = 0;
                    break;

                case 68:
                    // close shift and try again
                    result = printReport(fptr, defaults, LibUtils.getName());
                    if (result == 0)
                        retval = cashOutcome(fptr, defaults, amount);
                    else
                        retval = fptr.errorCode();
                    break;

                default:
                    retval = ec; // Other cases
                    break;
            }
        } else
            retval = 0;
        return retval;
    }

    /**
     * Starts marking-code validation on the device, then polls its status every 500 ms until 65850
     * reports ready or 20 seconds have passed. It returns the same driver it was given; callers
     * read the outcome from its params afterwards, as printSaleReceipt does with 65849. An
     * interrupt during sleep is rethrown as RuntimeException and leaves doInBackground of the
     * calling task.
     */
    private static IFptr validateMarkingCode(IFptr driver, String markingCode, int itemMode, boolean useLocalStock) {
        AppLogger.logVerbose("FFD", "Start Check MARKING CODE, status >> " + itemMode);

        // The validation params are all set before beginMarkingCodeValidation. itemMode comes from
        // the caller, and both receipt printers pass 1, including for returns.
        driver.setParam(65826, 256);
        driver.setParam(65760, markingCode);
        driver.setParam(65846, itemMode);
        driver.setParam(65852, 0);
        driver.setParam(65845, useLocalStock);
        driver.beginMarkingCodeValidation();
        // poll the validation status for up to 20 seconds
        long endTime = DateUtils.getNowMillis() + (20 * 1000);
        boolean isValidationReady = false;
        // The deadline is checked before each poll, and the sleep follows the status read. A ready
        // status is seen on the poll that returns it, and one more 500 ms sleep still runs before
        // the loop exits.
        while (!isValidationReady && endTime > DateUtils.getNowMillis()) {
            driver.getMarkingCodeValidationStatus();
            isValidationReady = driver.getParamBool(65850);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        // When the window runs out with local stock on, the pending validation is cancelled before
        // starting again with the local-stock flag off. The new validation must not overlap the old one.
        if (!isValidationReady && useLocalStock) {
            // retry without local stock
            driver.cancelMarkingCodeValidation();
            // The retry passes false for useLocalStock, so a second timeout falls to the else
            // branch and returns without cancelling and without another retry.
            return validateMarkingCode(driver, markingCode, itemMode, false);
        } else
            return driver;
    }

    /**
     * Registers one top-level item as a single position. Its sum is the item's payable, and its
     * price is sum / qty rounded by roundPrice, so qty × price may differ from sum by a few
     * kopecks. For example, qty 3 and payable 10.00 give a price near 3.33, and 3 × 3.33 = 9.99.
     * If registration fails for any reason, the driver's errorCode is returned, and
     * registerPositions then tries registerSplitPosition for the same item. Child items return 0
     * at once.
     */
    private static int registerFullPosition(final IFptr fptr, SaleItem item, long markingCodeDoc, int status) {
        // item full payment
        if (item.hasParentId())
            return 0;

        Product product = item.getProduct();

        // unit code
        int unitCode = getUnitCode(product.getUnit());

        // Simple sale
        double qty = Money.round(Math.abs(item.getQuantity()), 3);
        // Absolute values are used so an item stored with negative quantity or payable still sends
        // positive numbers. The callers set receipt type 65545 to 1 or 2 to tell a sale from a
        // return.
        double sum = Money.round(Math.abs(item.getPayable()), 2);
        // A qty of 0 after rounding makes sum / qty Infinity, or NaN when sum is also 0, before
        // the value reaches roundPrice.
        double price = Money.roundPrice(Math.abs(sum / qty), 2);

        double discount = Money.round(Math.abs(item.getDiscountSum()), 2);

        int retval;

        // The version is queried again for every item and is not taken from the receipt method. It
        // decides below whether the marking code is sent as parsed bytes or with the newer
        // parameter set.
        fptr.setParam(65622, 7);
        fptr.fnQueryData();
        long ffdVersion = fptr.getParamInt(65629);
        String markingCode = item.getMarkingCode();
        if (!TextUtils.isEmpty(markingCode)) {
            // Below version 120, the marking code bytes go to parseMarkingCode. Its output in 1162
            // is used when parsing succeeds. Otherwise BarcodeEncoder builds the bytes, and 1162
            // is left unset when the encoder returns null.
            if (ffdVersion < 120) {
                fptr.setParam(65760, markingCode.getBytes());
                byte[] dm;
                if (fptr.parseMarkingCode() == 0) {
                    dm = fptr.getParamByteArray(1162);
                } else {
                    BarcodeEncoder barcodeEncoder = BarcodeEncoder.INSTANCE;
                    dm = barcodeEncoder.encode(markingCode);
                }
                if (dm != null) {
                    fptr.setParam(1162, dm);
                }
            } else {
                // At version 120 and above, the product's marking code chooses between two fixed
                // value sets for 1262, 1263 and 1264: "04", "21" and "22" take the first, anything
                // else the second. A null product marking code throws NullPointerException in this
                // string switch.
                switch (product.getMarkingCode()) {
                    case "04":
                    case "21":
                    case "22":
                        fptr.setParam(1262, "030");
                        fptr.setParam(1263, "16.06.2022");
                        fptr.setParam(1264, "174");
                        break;
                    default:
                        fptr.setParam(1262, "030");
                        fptr.setParam(1263, "21.11.2023");
                        fptr.setParam(1264, "1944");
                        break;
                }

                // utilFormTlv runs only after 1262 to 1265 are set, and its output, read from
                // 65624, becomes 1260. These four params must therefore be set before the call, or
                // 1260 carries stale data.
                fptr.setParam(1265, item.getMarkReq());
                fptr.utilFormTlv();
                fptr.setParam(1260, fptr.getParamByteArray(65624));

                // status is the value the receipt method passed to registerPositions: 1 for a
                // sale, 3 for a return. The document number from validation goes into 65886 only
                // when it is positive. registerPositions passes -1 for items whose code was not
                // accepted or that have no code.
                fptr.setParam(65760, markingCode);
                fptr.setParam(65846, status);
                fptr.setParam(65826, 256);
                if (markingCodeDoc > 0)
                    fptr.setParam(65886, markingCodeDoc);
                fptr.setParam(65852, 0);
            }
        }

        // item code
        fptr.setParam(65631, product.getItemCode());
        // Set price with discount
        fptr.setParam(65632, price);
        // Unit code from getUnitCode, so an unrecognised unit label is sent as 255.
        fptr.setParam(65851, unitCode);

        // quantity
        fptr.setParam(65633, qty);
        // Set sum with discount
        fptr.setParam(65634, sum);

        // tax rate code, tax rate
        int taxRateCode = getTaxCode(item.getTaxes().isEmpty()
                ? null
                : item.getTaxes().get(0).getRate());
        fptr.setParam(65569, taxRateCode);

        // set discount
        if (discount != 0)
            fptr.setParam(65562, discount);

        // A service product takes 4 even when it is also marked excisable, because the kind check
        // comes first. Only goods reach the excise check.
        if (product.getType().getKind() == ProductKind.SERVICE) {
            fptr.setParam(1212, 4);// payment subject: service
        } else if (product.getExcisable()) {
            fptr.setParam(1212, 2); // excisable
        } else {
            fptr.setParam(1212, 1); // non-excisable
        }

        // Every position gets the same value 4 for 1214, whichever of the three 1212 values was
        // chosen above.
        fptr.setParam(1214, 4);

        if (fptr.registration() != 0) {
            retval = fptr.errorCode();
        } else {
            fptr.getParamString(65862);
            retval = 0;
        }
        return retval;
    }

    /**
     * Splits one item into up to two positions whose prices differ by 0.01, so that qty2 × price2
     * + qty1 × price matches the payable sum. With qty 3, payable 10.00 and price 3.33: qty2 =
     * (10.00 − 9.99) / 0.01 = 1 at 3.34, and qty1 = 2 at 3.33, giving 3.34 + 6.66 = 10.00. The
     * qty2 part is registered first. The first failing registration returns errorCode, and a part
     * whose quantity is not positive is skipped. Child items return 0 without registering
     * anything.
     */
    private static int registerSplitPosition(final IFptr fptr, SaleItem item, long markingCodeDoc, int status) {
        // item full payment
        if (item.hasParentId())
            return 0;

        Product product = item.getProduct();

        // unit code
        int unitCode = getUnitCode(product.getUnit());

        // Split the quantity between two prices differing by 0.01 so the total matches the sum
        double qty = Money.round(Math.abs(item.getQuantity()), 3);
        double sum = Money.round(Math.abs(item.getPayable()), 2);
        double price = Money.roundPrice(Math.abs(sum / qty), 2);
        // price2 is exactly one kopeck above the rounded price. The split only lands on the sum
        // when price is at or below the exact sum / qty, so that qty2 comes out zero or positive.
        double price2 = price + 0.01;
        // qty2 counts how many kopecks the rounded price total falls short of the sum; in the
        // example, 10.00 − 3 × 3.33 = 0.01 gives 1. qty1 takes the rest of the quantity, here 3 −
        // 1 = 2.
        double qty2 = Money.round((sum - (qty * price)) / 0.01, 3);
        double qty1 = Money.round(qty - qty2, 3);
        // Each part's discount is the gap between the item's list price and the part price over
        // that part's quantity. With list price 4.00: discount1 = |4.00 × 2 − 2 × 3.33| = 1.34 and
        // discount2 = |4.00 × 1 − 1 × 3.34| = 0.66, together 2.00 = 12.00 − 10.00.
        double discount1 = Money.round(Math.abs((item.getPrice() * qty1) - (qty1 * price)), 2);
        double discount2 = Money.round(Math.abs((item.getPrice() * qty2) - (qty2 * price2)), 2);

        int taxRateCode = getTaxCode(item.getTaxes().isEmpty()
                ? null
                : item.getTaxes().get(0).getRate());
        String markingCode = item.getMarkingCode();

        fptr.setParam(65622, 7);
        fptr.fnQueryData();
        long ffdVersion = fptr.getParamInt(65629);

        // Skipped when qty2 is 0 or less, for example when qty × price already equals the sum;
        // only the qty1 part is then registered.
        if (qty2 > 0) {
            if (!TextUtils.isEmpty(markingCode)) {
                // The marking params are set again inside each part because each registration call
                // takes the params current at that moment. An item with a marking code therefore
                // carries the same code on both parts.
                if (ffdVersion < 120) {
                    fptr.setParam(65760, markingCode.getBytes());
                    byte[] dm;
                    if (fptr.parseMarkingCode() == 0) {
                        dm = fptr.getParamByteArray(1162);
                    } else {
                        BarcodeEncoder barcodeEncoder = BarcodeEncoder.INSTANCE;
                        dm = barcodeEncoder.encode(markingCode);
                    }
                    if (dm != null) {
                        fptr.setParam(1162, dm);
                    }
                } else {
                    switch (product.getMarkingCode()) {
                        case "04":
                        case "21":
                        case "22":
                            fptr.setParam(1262, "030");
                            fptr.setParam(1263, "16.06.2022");
                            fptr.setParam(1264, "174");
                            break;
                        default:
                            fptr.setParam(1262, "030");
                            fptr.setParam(1263, "21.11.2023");
                            fptr.setParam(1264, "1944");
                            break;
                    }

                    fptr.setParam(1265, item.getMarkReq());
                    fptr.utilFormTlv();
                    fptr.setParam(1260, fptr.getParamByteArray(65624));

                    fptr.setParam(65760, markingCode);
                    fptr.setParam(65846, status);
                    fptr.setParam(65826, 256);
                    if (markingCodeDoc > 0)
                        fptr.setParam(65886, markingCodeDoc);
                    fptr.setParam(65852, 0);
                }
            }
            // item code
            fptr.setParam(65631, product.getItemCode());
            // price2 with discount
            fptr.setParam(65632, price2);
            fptr.setParam(65851, unitCode);

            // quantity
            fptr.setParam(65633, qty2);
            // tax rate code
            fptr.setParam(65569, taxRateCode);
            if (discount2 != 0)
                fptr.setParam(65562, discount2);

            if (product.getType().getKind() == ProductKind.SERVICE) {
                fptr.setParam(1212, 4);// payment subject: service
            } else if (product.getExcisable()) {
                fptr.setParam(1212, 2); // excisable
            } else {
                fptr.setParam(1212, 1); // non-excisable
            }

            fptr.setParam(1214, 4);
            if (fptr.registration() != 0)
                return fptr.errorCode();
        }
        // Registered second, at the lower price. When qty2 was skipped, this part alone carries
        // the whole item at qty1 = qty.
        if (qty1 > 0) {
            if (!TextUtils.isEmpty(markingCode)) {
                if (ffdVersion < 120) {
                    fptr.setParam(65760, markingCode.getBytes());
                    byte[] dm;
                    if (fptr.parseMarkingCode() == 0) {
                        dm = fptr.getParamByteArray(1162);
                    } else {
                        BarcodeEncoder barcodeEncoder = BarcodeEncoder.INSTANCE;
                        dm = barcodeEncoder.encode(markingCode);
                    }
                    if (dm != null) {
                        fptr.setParam(1162, dm);
                    }
                } else {
                    switch (product.getMarkingCode()) {
                        case "04":
                        case "21":
                        case "22":
                            fptr.setParam(1262, "030");
                            fptr.setParam(1263, "16.06.2022");
                            fptr.setParam(1264, "174");
                            break;
                        default:
                            fptr.setParam(1262, "030");
                            fptr.setParam(1263, "21.11.2023");
                            fptr.setParam(1264, "1944");
                            break;
                    }

                    fptr.setParam(1265, item.getMarkReq());
                    fptr.utilFormTlv();
                    fptr.setParam(1260, fptr.getParamByteArray(65624));

                    fptr.setParam(65760, markingCode);
                    fptr.setParam(65846, status);
                    fptr.setParam(65826, 256);
                    if (markingCodeDoc > 0)
                        fptr.setParam(65886, markingCodeDoc);
                    fptr.setParam(65852, 0);
                }
            }
            // item code
            fptr.setParam(65631, product.getItemCode());
            // price1 with discount
            fptr.setParam(65632, price);
            fptr.setParam(65851, unitCode);

            fptr.setParam(65633, qty1);
            // tax rate code
            fptr.setParam(65569, taxRateCode);
            if (discount1 != 0)
                fptr.setParam(65562, discount1);
            if (product.getType().getKind() == ProductKind.SERVICE) {
                fptr.setParam(1212, 4);// payment subject: service
            } else if (product.getExcisable()) {
                fptr.setParam(1212, 2); // excisable
            } else {
                fptr.setParam(1212, 1); // non-excisable
            }

            fptr.setParam(1214, 4);
            if (fptr.registration() != 0)
                return fptr.errorCode();
        }
        return 0;
    }

    /**
     * Registers every top-level item of the list in order and skips items with a non-empty
     * parentId. An item's marking document number comes from markingDocList by its marking code,
     * or is -1 when the item has no code or no entry. registerSplitPosition runs only when
     * registerFullPosition returns nonzero, and the method stops at the first item where both
     * fail, returning errorCode.
     */
    private static int registerPositions(IFptr fptr, List items, HashMap markingDocList, int status) {
        AppLogger.logInfoWithTag("FFD", "register position >> Start");
        for (SaleItem item : (List<SaleItem>) items) {
            if (!TextUtils.isEmpty(item.getParentId()))
                continue;
            long markingCodeDoc;
            // The map is keyed by marking code, so two items with the same code share the one
            // document number stored last during validation.
            if (!TextUtils.isEmpty(item.getMarkingCode()) && markingDocList.get(item.getMarkingCode()) != null)
                markingCodeDoc = (Long) markingDocList.get(item.getMarkingCode());
            else
                markingCodeDoc = -1L;
            // fall back to the split registration when the full one fails
            if (registerFullPosition(fptr, item, markingCodeDoc, status) != 0
                    && registerSplitPosition(fptr, item, markingCodeDoc, status) != 0)
                return fptr.errorCode();
        }
        return 0;
    }

    /**
     * Adds up absolute payment amounts into a cash total and a non-cash total, skipping null
     * entries and zero sums. It then sends at most two payments: non-cash first with type 1, then
     * cash with type 0. For example, cash 300 and 200 plus a non-cash 150 send 150 and then 500.
     * When both totals round to 0, no payment call is made and 0 is returned.
     */
    private static int registerPayments(IFptr fptr, List payments) {
        double cashSum = 0.0;
        double electronicSum = 0.0;
        for (Document payment : (List<Document>) payments) {
            if (payment == null)
                continue;
            double amount = Math.abs(payment.getSum().doubleValue());
            if (amount > 0.0) {
                if (payment.isCash())
                    cashSum += amount;
                else
                    electronicSum += amount;
            }
        }
        // Rounding happens once on each total and not on each payment, so many small amounts are
        // summed at full precision before being cut to 2 places.
        double cash = Money.round(cashSum, 2);
        double electronic = Money.round(electronicSum, 2);
        if (electronic > 0.0) {
            fptr.setParam(65564, 1);
            fptr.setParam(65565, electronic);
            if (fptr.payment() != 0)
                return fptr.errorCode();
        }
        if (cash > 0.0) {
            fptr.setParam(65564, 0);
            fptr.setParam(65565, cash);
            if (fptr.payment() != 0)
                return fptr.errorCode();
        }
        return 0;
    }

    /**
     * Builds Document objects from each array element with Document.fromJson, drops those that
     * come back null, and hands the list to registerPayments. An empty array registers no payment
     * and returns 0.
     */
    private static int registerPaymentsFromJson(IFptr fptr, JSONArray array) {
        List payments = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Document payment = Document.fromJson(array.optJSONObject(i));
            if (payment != null)
                payments.add(payment);
        }
        return registerPayments(fptr, payments);
    }

    /**
     * Prints a sale receipt in a fixed order: open the device, log in the operator, validate
     * marking codes when the version is 120 or higher, set contact and sno, open the receipt with
     * type 1, register positions with status 1 and then payments, close it, and check it.
     * emailOnly goes into 65572 as given; ReceiptTask passes the inverse of its print flag. Every
     * retry path calls this method again from the top, so login and validation run again.
     */
    private static int printSaleReceipt(final IFptr fptr, String defaults, Receipt receipt, boolean emailOnly) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // Set cashier information
        fptr.setParam(1021, Money.toOperatorName(LibUtils.getName()));
        fptr.setParam(1203, LibUtils.getInn().trim());
        int resultOperatorLogin = fptr.operatorLogin();
        if (resultOperatorLogin != 0) {
            fptr.resetError();
            fptr.setParam(1021, Money.toOperatorName(LibUtils.getName()));
            resultOperatorLogin = fptr.operatorLogin();

            if (resultOperatorLogin != 0)
                return fptr.errorCode();
        }
        // check ffd
        fptr.setParam(65622, 7);
        fptr.fnQueryData();
        long ffdVersion = fptr.getParamInt(65629);

        HashMap<String, Long> markingDocList = new HashMap<>();
        String markingCode;
        long markStatus;
        int retval;
        // All marking codes are validated before the receipt is opened. Status 0 or 421 accepts
        // the code with the item's absolute payable rounded to 2 places, the same sum
        // registerFullPosition sends, and stores the document number from 65886 for
        // registerPositions. Any other status declines the code and returns that status as the
        // result, so the receipt is not opened.
        if (ffdVersion >= 120) {
            // Earlier validation results are cleared once before the loop, so codes from a
            // previous receipt do not stay mixed with this one.
            fptr.clearMarkingCodeValidationResult();
            for (SaleItem item : receipt.getProductsCopy()) {
                if (!TextUtils.isEmpty(item.getParentId()))
                    continue;
                markingCode = item.getMarkingCode();
                if (!TextUtils.isEmpty(markingCode)) {
                    // begin item marking code validation
                    validateMarkingCode(fptr, markingCode, 1, true);
                    // marking code validation status
                    markStatus = fptr.getParamInt(65849);
                    retval = fptr.errorCode();
                    if (markStatus == 0 || markStatus == 421) {
                        fptr.setParam(65852, 0);
                        fptr.setParam(65634, Money.round(Math.abs(item.getPayable()), 2));
                        fptr.acceptMarkingCode();
                        markingDocList.put(markingCode, fptr.getParamInt(65886));
                    } else {
                        fptr.declineMarkingCode();
                        return (int) markStatus;
                    }
                }
            }
        }

        // The contact is the client's first email, or the first phone when the email is empty. For
        // a target that is not a Client the string stays empty and 1008 is not set.
        String userContacts = "";
        Counterparty target = receipt.getTarget();
        if (target instanceof Client) {
            Client client = (Client) target;
            userContacts = client.getEmail(0);
            if (TextUtils.isEmpty(userContacts))
                userContacts = client.getPhone(0);
        }
        AppLogger.logInfoWithTag("FFD", "Customer emailPhone >> " + userContacts);
        // Customer contact details for receipt delivery
        if (!TextUtils.isEmpty(userContacts))
            fptr.setParam(1008, userContacts);
        // Set payment tax
        int sno = getSavedSno();
        for (SaleItem item : receipt.getProductsCopy()) {
            if (item == null)
                continue;
            if (TextUtils.isEmpty(item.getParentId())) {
                // take sno from the first top-level item's product
                sno = snoCodeToBit(item.getProduct().getEnterpriseCode(), sno);
                break;
            }
        }
        if (sno != 0)
            fptr.setParam(1055, sno);

        // set sale type
        fptr.setParam(65545, 1);
        // electronic-only receipt flag
        fptr.setParam(65572, emailOnly);

        // begin  or open receipt
        int result = fptr.openReceipt();
        if (result != 0) {
            int ec = fptr.errorCode();
            // Code 68 runs printReport and retries, and 12, 82, 67 and 69 cancel and retry. The
            // retry is a full recursive call, so a successful retry returns its own result through
            // retval, and a failed recovery returns errorCode.
            switch (ec) {
                case 68:
                    // try Z report and try again
                    result = printReport(fptr, defaults, LibUtils.getName());
                    if (result == 0) {
                        AppLogger.logInfoWithTag("FFD", "PRE Start Check MARKING CODE >> 723");
                        retval = printSaleReceipt(fptr, defaults, receipt, emailOnly);
                    } else
                        retval = fptr.errorCode();
                    break;
                case 12: // Cancel document and try again
                case 82:
                case 67:
                case 69:
                    if (fptr.cancelReceipt() == 0) {
                        AppLogger.logInfoWithTag("FFD", "PRE Start Check MARKING CODE >> 737");
                        retval = printSaleReceipt(fptr, defaults, receipt, emailOnly);
                    } else
                        retval = fptr.errorCode();
                    break;

                default:
                    retval = ec; // Other cases
                    break;
            }
        } else {
            // positions
            result = registerPositions(fptr, receipt.getProductsCopy(), markingDocList, 1);
            if (result != 0) {
                return fptr.errorCode();
            }
            result = registerPaymentsFromJson(fptr, Document.buildRequestArray(receipt, true));
            if (result != 0) {
                return fptr.errorCode();
            }
            // payment type for closing
            fptr.setParam(65564, 0);
            // close receipt
            result = fptr.closeReceipt();
            if (result != 0) {
                return fptr.errorCode();
            }
            if (fptr.checkDocumentClosed() != 0) {
                fptr.resetError();
                return 0;
            }
            // document not closed: cancel and try again
            if (!fptr.getParamBool(65644)) {
                if (fptr.cancelReceipt() == 0) {
                    AppLogger.logInfoWithTag("FFD", "PRE Start Check MARKING CODE >> 781");
                    return printSaleReceipt(fptr, defaults, receipt, emailOnly);
                }
                return fptr.errorCode();
            }
            // document not printed
            if (!fptr.getParamBool(65709))
                fptr.continuePrint();
            retval = 0;
        }
        return retval;
    }

    /**
     * Follows printSaleReceipt step for step with these differences: the contact comes from
     * receipt.getSourceEntity, the receipt type 65545 is 2, and positions are registered with
     * status 3. A non-empty payments list is registered as given; otherwise payments are rebuilt
     * from the receipt with buildRequestArray. Marking codes are validated with itemMode 1 here as
     * well.
     */
    private static int printReturnReceipt(final IFptr fptr, String defaults, Receipt receipt, List payments, boolean emailOnly) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // Set cashier information
        fptr.setParam(1021, Money.toOperatorName(LibUtils.getName()));
        fptr.setParam(1203, LibUtils.getInn().trim());
        int resultOperatorLogin = fptr.operatorLogin();
        if (resultOperatorLogin != 0) {
            fptr.resetError();
            fptr.setParam(1021, Money.toOperatorName(LibUtils.getName()));
            resultOperatorLogin = fptr.operatorLogin();

            if (resultOperatorLogin != 0)
                return fptr.errorCode();
        }

        // check ffd
        fptr.setParam(65622, 7);
        fptr.fnQueryData();
        long ffdVersion = fptr.getParamInt(65629);

        HashMap<String, Long> markingDocList = new HashMap<>();
        String markingCode;
        long markStatus;
        int retval;
        if (ffdVersion >= 120) {
            fptr.clearMarkingCodeValidationResult();
            for (SaleItem item : receipt.getProductsCopy()) {
                if (!TextUtils.isEmpty(item.getParentId()))
                    continue;
                markingCode = item.getMarkingCode();
                if (!TextUtils.isEmpty(markingCode)) {
                    // begin item marking code validation
                    validateMarkingCode(fptr, markingCode, 1, true);
                    // marking code validation status
                    markStatus = fptr.getParamInt(65849);
                    retval = fptr.errorCode();
                    // Acceptance uses the same rule as the sale path: status 0 or 421 accepts,
                    // anything else declines and returns the status before the receipt is opened.
                    if (markStatus == 0 || markStatus == 421) {
                        fptr.setParam(65852, 0);
                        fptr.setParam(65634, Money.round(Math.abs(item.getPayable()), 2));
                        fptr.acceptMarkingCode();
                        markingDocList.put(markingCode, fptr.getParamInt(65886));
                    } else {
                        fptr.declineMarkingCode();
                        return (int) markStatus;
                    }
                }
            }
        }

        String userContacts = "";
        Counterparty target = receipt.getSourceEntity();
        if (target instanceof Client) {
            Client client = (Client) target;
            userContacts = client.getEmail(0);
            if (TextUtils.isEmpty(userContacts))
                userContacts = client.getPhone(0);
        }

        // Customer contact details for receipt delivery
        if (!TextUtils.isEmpty(userContacts))
            fptr.setParam(1008, userContacts);
        // Set payment tax
        int sno = getSavedSno();
        for (SaleItem item : receipt.getProductsCopy()) {
            if (item == null)
                continue;
            if (TextUtils.isEmpty(item.getParentId())) {
                sno = snoCodeToBit(item.getProduct().getEnterpriseCode(), sno);
                break;
            }
        }
        if (sno != 0)
            fptr.setParam(1055, sno);


        // set sale return type
        fptr.setParam(65545, 2);
        // electronic-only receipt flag
        fptr.setParam(65572, emailOnly);

        // begin  or open receipt
        int result = fptr.openReceipt();
        if (result != 0) {
            int ec = fptr.errorCode();
            switch (ec) {
                case 68:
                    // try Z report and try again
                    result = printReport(fptr, defaults, LibUtils.getName());
                    if (result == 0)
                        retval = printReturnReceipt(fptr, defaults, receipt, payments, emailOnly);
                    else
                        retval = fptr.errorCode();
                    break;
                case 12: // Cancel document and try again
                case 82:
                case 67:
                case 69:
                    if (fptr.cancelReceipt() == 0)
                        retval = printReturnReceipt(fptr, defaults, receipt, payments, emailOnly);
                    else
                        retval = fptr.errorCode();
                    break;

                default:
                    retval = ec; // Other cases
                    break;
            }
        } else {

            // positions
            result = registerPositions(fptr, receipt.getProductsCopy(), markingDocList, 3);
            if (result != 0) {
                return fptr.errorCode();
            }
            // Caller-supplied payments come first, so a return can be refunded by a split that
            // differs from the one stored on the receipt. A null or empty list falls back to the
            // receipt's own payments.
            if (payments != null && !payments.isEmpty()) {
                result = registerPayments(fptr, payments);
            } else
                result = registerPaymentsFromJson(fptr, Document.buildRequestArray(receipt, true));
            if (result != 0) {
                return fptr.errorCode();
            }
            // payment type for closing
            fptr.setParam(65564, 0);
            // close receipt
            result = fptr.closeReceipt();
            if (result != 0) {
                return fptr.errorCode();
            }
            // Unlike the sale path, resetError is not called before returning 0 here.
            if (fptr.checkDocumentClosed() != 0) {
                return 0;
            }
            // document not closed: cancel and try again
            if (!fptr.getParamBool(65644)) {
                if (fptr.cancelReceipt() == 0)
                    return printReturnReceipt(fptr, defaults, receipt, payments, emailOnly);
                return fptr.errorCode();
            }
            // document not printed
            if (!fptr.getParamBool(65709))
                fptr.continuePrint();
            retval = 0;
        }
        return retval;
    }

    /**
     * Prints report type 1 without operator login and without any error recovery. report()'s raw
     * result is returned, and XReportTask passes it to onError as the code.
     */
    private static int printXReport(IFptr fptr, String defaults) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // set Report Type
        fptr.setParam(65546, 1);
        int result = fptr.report();
        return result;
    }

    /**
     * Same as printXReport with report type 2. printReport, with type 0, is the one the other
     * workers call on error 68, and it adds operator login and cancel-and-retry.
     */
    private static int printZReport(IFptr fptr, String defaults) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // set Report Type
        fptr.setParam(65546, 2);
        int result = fptr.report();
        return result;
    }

    /**
     * Puts the request's JSON text into 65645 and runs processJson. SendJsonTask.onResult later
     * reads the response from the same param, so another driver call on the shared instance
     * between the two could replace it.
     */
    private static int sendJson(IFptr fptr, JSONObject request, String defaults) {

        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // set request data
        fptr.setParam(65645, request.toString());
        // process the request to fiscal printer
        int result = fptr.processJson();
        return result;
    }

    /**
     * Opens the device if needed and writes each SettingsInfo field with the same id and value
     * pairing readDeviceSettings uses, through 65650 and 65651. It also sets the named setting
     * ValidateMarksWithFnmOnly to false. Once the device is open the method returns 0 whatever
     * each writeDeviceSetting returns, and it saves the sno to preferences as well.
     */
    private static int writeDeviceSettings(IFptr fptr, String defaults, SettingsInfo settings) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }
        fptr.setParam(65650, 273);
        fptr.setParam(65651, settings.getInn());
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 274);
        fptr.setParam(65651, settings.getTaxSystem());
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 1000);
        fptr.setParam(65651, settings.getOperatorName());
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 1001);
        fptr.setParam(65651, settings.getOperatorId());
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 275);
        fptr.setParam(65651, settings.getAddress());
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 276);
        fptr.setParam(65651, settings.getOfdChannel());
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 4);
        // Flags are written as 1L or 0L, matching readDeviceSettings, which treats only 1L as
        // true.
        fptr.setParam(65651, settings.isSecurityFlag() ? 1L : 0L);
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 56);
        fptr.setParam(65651, settings.isOnlineFlag() ? 1L : 0L);
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 50);
        fptr.setParam(65651, settings.getSno());
        fptr.writeDeviceSetting();

        // This one setting is addressed by name rather than by numeric id, and no matching read
        // exists in readDeviceSettings.
        fptr.setParam(65650, "ValidateMarksWithFnmOnly");
        fptr.setParam(65651, false);
        fptr.writeDeviceSetting();

        // The sno written to the device is also saved locally, so receipts use it through
        // getSavedSno. A value of 0 removes the saved key.
        saveSno(settings.getSno());
        return 0;
    }

    /**
     * Writes three settings: ids 4 and 56, which readDeviceSettings reads as securityFlag and
     * onlineFlag, are set to 0, and id 276, read as ofdChannel, is set to 5. Write results are not
     * inspected, and 0 is returned once the device is open.
     */
    private static int resetDeviceSettings(IFptr fptr, String defaults) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }
        fptr.setParam(65650, 4);
        fptr.setParam(65651, 0L);
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 56);
        fptr.setParam(65651, 0L);
        fptr.writeDeviceSetting();

        fptr.setParam(65650, 276);
        fptr.setParam(65651, 5L);
        fptr.writeDeviceSetting();
        return 0;
    }

    /**
     * Logs in operatorName as given, without the Money.toOperatorName step the receipts use, and
     * opens a shift. Error 68 runs printReport and retries, 83 counts as success, 12, 82, 67 and
     * 69 cancel and retry, and other codes are returned. After a successful open the document
     * checks follow, but a document that is not closed returns errorCode with no retry, unlike
     * printSaleReceipt.
     */
    private static int openShift(IFptr fptr, String defaults, String operatorName) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0) {
                return fptr.errorCode();
            }
            result = fptr.open();
            if (result != 0) {
                return fptr.errorCode();
            }
        }

        fptr.setParam(1021, operatorName);
        fptr.setParam(1203, LibUtils.getInn().trim());
        int resultOperatorLogin = fptr.operatorLogin();

        if (resultOperatorLogin != 0) {
            fptr.resetError();
            fptr.setParam(1021, operatorName);
            resultOperatorLogin = fptr.operatorLogin();

            if (resultOperatorLogin != 0)
                return fptr.errorCode();
        }

        // The login and its single retry above happen before openShift, and every recursive retry
        // logs in again.
        int result = fptr.openShift();
        if (result != 0) {
            int retval;
            int ec = fptr.errorCode();
            switch (ec) {
                case 68:
                    // close shift and try again
                    result = printReport(fptr, defaults, operatorName);
                    if (result == 0)
                        retval = openShift(fptr, defaults, operatorName);
                    else
                        retval = fptr.errorCode();
                    break;
                case 83:
                    retval = 0;
                    break;
                case 82: // Cancel last document and try again
                case 12:
                case 67:
                case 69:
                    if (fptr.cancelReceipt() == 0)
                        retval = openShift(fptr, defaults, operatorName);
                    else
                        retval = fptr.errorCode();
                    break;

                default:
                    retval = ec; // Other cases
                    break;
            }
            return retval;
        }
        if (fptr.checkDocumentClosed() != 0)
            return 0;
        if (!fptr.getParamBool(65644))
            return fptr.errorCode();
        if (!fptr.getParamBool(65709))
            fptr.continuePrint();
        return 0;
    }

    /**
     * Prints report type 0 after operator login. Other workers call this on error 68 before they
     * retry their own operation. Error 73 counts as success, and 12, 82, 67 and 69 cancel and call
     * this method again. After success, a document that is not closed returns errorCode, and one
     * that is not printed gets continuePrint.
     */
    private static int printReport(IFptr fptr, String defaults, String operatorName) {
        if (!fptr.isOpened()) {
            int result = fptr.setSettings(defaults);
            if (result != 0)
                return fptr.errorCode();
            result = fptr.open();
            if (result != 0)
                return fptr.errorCode();
        }

        // Set cashier information
        fptr.setParam(1021, operatorName);
        fptr.setParam(1203, LibUtils.getInn().trim());
        int resultOperatorLogin = fptr.operatorLogin();

        if (resultOperatorLogin != 0) {
            fptr.resetError();
            fptr.setParam(1021, operatorName);
            resultOperatorLogin = fptr.operatorLogin();

            if (resultOperatorLogin != 0)
                return fptr.errorCode();
        }

        // set Report Type
        fptr.setParam(65546, 0);
        int result = fptr.report();
        if (result != 0) {
            int retval;
            int ec = fptr.errorCode();
            switch (ec) {
                case 82: // Cancel last document and recall
                case 12:
                case 67:
                case 69:
                    if (fptr.cancelReceipt() == 0)
                        retval = printReport(fptr, defaults, operatorName);
                    else
                        retval = fptr.errorCode();
                    break;

                case 73:
                    retval = 0;
                    break;

                default:
                    retval = ec; // Other cases means error
                    break;
            }
            return retval;
        }
        if (fptr.checkDocumentClosed() != 0)
            return 0;
        if (!fptr.getParamBool(65644))
            return fptr.errorCode();
        if (!fptr.getParamBool(65709))
            fptr.continuePrint();
        return 0;
    }

    /**
     * Sets 65587 to 0, runs queryData, and wraps the string from 65603 in a QueryResult. Any
     * failure, whether opening or querying, returns null, and QueryTask then reports the driver's
     * current error.
     */
    private static QueryResult queryDeviceInfo(IFptr fptr, String defaults) {
        if (!fptr.isOpened()) {
            if (fptr.setSettings(defaults) != 0)
                return null;
            if (fptr.open() != 0)
                return null;
        }

        fptr.setParam(65587, 0);
        if (fptr.queryData() != 0)
            return null;
        String text = fptr.getParamString(65603);
        return new QueryResult(text);
    }

    /**
     * synchronized so that two threads calling at once create only one Fptr. The driver is built
     * with the first caller's context; contexts passed later are ignored.
     */
    public static synchronized IFptr getFptr(Context context) {
        if (driver == null)
            driver = new Fptr(context);
        return driver;
    }

    /**
     * Returns the saved settings string, or def when none is saved. Tasks pass fptr.getSettings()
     * as def, so with nothing saved the driver's current settings are reapplied. When preferences
     * are not available it returns "" and not def.
     */
    public static String getSavedSettings(String def) {
        SharedPreferences preferences = LibApp.getPreferences();
        return (preferences != null)
                ? preferences.getString(PREF_ATOL_SETTINGS, def)
                : "";
    }

    /**
     * 0 when nothing is saved or preferences are not available. The receipt printers then send no
     * 1055 unless an item's enterprise code supplies one.
     */
    public static int getSavedSno() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null ? preferences.getInt(PREF_ATOL_SNO, 0) : 0;
    }

    /**
     * Returns the cached set when its key exists. Otherwise it starts an asynchronous device read
     * and returns an empty set at once; the read stores the set later, so only a later call sees
     * it. When preferences are not available, an empty set is returned and no read starts.
     */
    public static Set getSavedSnoSet() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (preferences.contains(PREF_ATOL_SNO_SET))
                return preferences.getStringSet(PREF_ATOL_SNO_SET, new HashSet());
            else
                readDeviceSettingsAsync(LibApp.getAppContext(), new SettingsCallback(){
                    @Override
                    public void onSettings(SettingsInfo settings) {
                        // Each of six bits is turned into a code with getSnoCode: a mask of 5
                        // gives {"02", "05"}. Bit 8 has no case in getSnoCode and adds "" to the
                        // set.
                        int bitMask = settings.getSnoSet();
                        Set settingsSnoSet = new HashSet();
                        if ((bitMask & 1) == 1) {
                            settingsSnoSet.add(getSnoCode(1));
                        }
                        if ((bitMask & 2) == 2) {
                            settingsSnoSet.add(getSnoCode(2));
                        }
                        if ((bitMask & 4) == 4) {
                            settingsSnoSet.add(getSnoCode(4));
                        }
                        if ((bitMask & 8) == 8) {
                            settingsSnoSet.add(getSnoCode(8));
                        }
                        if ((bitMask & 16) == 16) {
                            settingsSnoSet.add(getSnoCode(16));
                        }
                        if ((bitMask & 32) == 32) {
                            settingsSnoSet.add(getSnoCode(32));
                        }

                        // The device sno read in the same pass replaces the saved sno, and a value
                        // of 0 removes it.
                        saveSno(settings.getSno());
                        saveSnoSet(settingsSnoSet);
                    }

                    @Override
                    public void onError(int code, String description) {
                        // On failure both keys are written as empty. The set key then exists, so
                        // later calls return the cached empty set and do not read the device
                        // again.
                        try {
                            saveSno(0);
                            saveSnoSet(new HashSet());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
        return new HashSet();
    }

    /**
     * Starts the driver's SettingsActivity with the saved settings, or the driver's current ones
     * when none are saved, under the DEVICE_SETTINGS extra. setSettingsFromIntent reads the edited
     * value back from the same extra name.
     */
    public static Intent createSettingsIntent(Context context) {
        String settings = AtolUtils.getFptr(context).getSettings();
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("DEVICE_SETTINGS", AtolUtils.getSavedSettings(settings));
        return intent;
    }

    /**
     * True once getFptr has run at least once. It says nothing about whether the device connection
     * is open.
     */
    public static boolean isDriverCreated() {
        return driver != null;
    }

    /**
     * The same key as setNeverPrint, with false when the key is missing or preferences are not
     * available.
     */
    public static boolean isNeverPrint() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null && preferences.getBoolean("pref_printer_never_print", false);
    }

    public static void printZReportAsync(Context context, OperationCallback callback) {
        new ZReportTask(AtolUtils.getFptr(context), callback).execute();
    }

    /**
     * Sends a fixed request whose type is ofdExchangeStatus. The catch reports a JSONException
     * through onError with code -1 when a callback was given.
     */
    public static void sendJsonAsync(Context context, JsonCallback callback) {
        JSONObject json;
        try {
            json = new JSONObject("{\"type\": \"ofdExchangeStatus\"}");
            new SendJsonTask(AtolUtils.getFptr(context), json, callback).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            if(callback != null) {
                callback.onError(-1, e.getMessage());
            }
        }
    }

    public static void openAsync(Context context, OperationCallback callback) {
        new OpenTask(AtolUtils.getFptr(context), callback).execute();
    }

    public static void openShiftAsync(Context context, String operatorName, OperationCallback callback) {
        new OpenShiftTask(AtolUtils.getFptr(context), operatorName, callback).execute();
    }

    public static void readDeviceSettingsAsync(Context context, SettingsCallback callback) {
        new ReadSettingsTask(AtolUtils.getFptr(context), callback).execute();
    }

    public static void writeDeviceSettingsAsync(Context context, SettingsInfo settings, OperationCallback callback) {
        new WriteSettingsTask(AtolUtils.getFptr(context), settings, callback).execute();
    }

    /**
     * print is inverted into the task's skipPrint, which the receipt printers use as emailOnly.
     * payments is used only when the receipt's document type is a return.
     */
    public static void printReceiptAsync(Context context, Receipt receipt, List payments, boolean print, OperationCallback callback) {
        new ReceiptTask(AtolUtils.getFptr(context), receipt, payments, print, callback).execute();
    }

    /**
     * Sale receipts take their payments from the receipt itself, so null is passed for the list.
     */
    public static void printSaleReceiptAsync(Context context, Receipt receipt, boolean print, OperationCallback callback) {
        printReceiptAsync(context, receipt, null, print, callback);
    }

    public static void printXReportAsync(Context context, OperationCallback callback) {
        new XReportTask(AtolUtils.getFptr(context), callback).execute();
    }

    public static void setNeverPrint(boolean neverPrint) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean("pref_printer_never_print", neverPrint).apply();
        }
    }

    /**
     * A null intent gives null settings. saveSettings then removes the saved string, and
     * SetSettingsTask skips the driver call and reports success.
     */
    public static void setSettingsFromIntent(Context context, Intent data, OperationCallback callback) {
        String settings = (data != null) ? data.getStringExtra("DEVICE_SETTINGS") : null;
        setSettingsAsync(context, settings, callback);
    }

    public static void setSettingsAsync(Context context, String settings, OperationCallback callback) {
        new SetSettingsTask(AtolUtils.getFptr(context), settings, callback).execute();
    }

    /**
     * An empty or null string removes the key, so getSavedSettings falls back to the driver's
     * settings. apply() writes in the background. false means preferences were not available and
     * nothing was stored.
     */
    public static boolean saveSettings(String settings) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (TextUtils.isEmpty(settings)) {
                edit = edit.remove(PREF_ATOL_SETTINGS);
            } else {
                edit.putString(PREF_ATOL_SETTINGS, settings);
            }
            edit.apply();
            return true;
        }
        return false;
    }

    /**
     * Stores the set under its key. After this, getSavedSnoSet returns the cached set and stops
     * reading the device.
     */
    public static boolean saveSnoSet(Set sno) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            preferences.edit().putStringSet(PREF_ATOL_SNO_SET, sno).apply();
            return true;
        }
        return false;
    }

    /**
     * 0 removes the key rather than storing 0, which getSavedSno reads back as 0 anyway.
     */
    public static void saveSno(int sno) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (sno == 0)
                preferences.edit().remove(PREF_ATOL_SNO).apply();
            else
                preferences.edit().putInt(PREF_ATOL_SNO, sno).apply();
        }
    }

    public static void resetAsync(Context context, OperationCallback callback) {
        new ResetTask(AtolUtils.getFptr(context), callback).execute();
    }

    public static void cancelReceiptAsync(Context context, OperationCallback callback) {
        new CancelReceiptTask(AtolUtils.getFptr(context), callback).execute();
    }

    public static void queryDataAsync(Context context, QueryCallback callback) {
        new QueryTask(AtolUtils.getFptr(context), callback).execute();
    }

    public static void cashIncomeAsync(Context context, double amount, OperationCallback callback) {
        new CashIncomeTask(AtolUtils.getFptr(context), amount, callback).execute();
    }

    public static void cashOutcomeAsync(Context context, double amount, OperationCallback callback) {
        new CashOutcomeTask(AtolUtils.getFptr(context), amount, callback).execute();
    }

    public static void closeAsync(Context context, OperationCallback callback) {
        new CloseTask(AtolUtils.getFptr(context), callback).execute();
    }

    public static void printReportAsync(Context context, String operatorName, OperationCallback callback) {
        new ReportTask(AtolUtils.getFptr(context), operatorName, callback).execute();
    }

    /**
     * Maps a single bit to a two-digit code: 1 gives "02", 2 gives "04", 4 gives "05", 16 gives
     * "01" and 32 gives "03". Anything else gives "", including 8 and combined masks such as 3.
     * snoCodeToBit maps these codes back to the same bits.
     */
    public static String getSnoCode(int systemCode){
        String tagSnoCode;
        switch (systemCode) {
            case 1:
                tagSnoCode = "02";
                break;
            case 2:
                tagSnoCode = "04";
                break;
            case 4:
                tagSnoCode = "05";
                break;
            case 16:
                tagSnoCode = "01";
                break;
            case 32:
                tagSnoCode = "03";
                break;
            default:
                tagSnoCode = "";
        }
        return tagSnoCode;
    }

    /**
     * Reverse of getSnoCode: "04" gives 2 and "01" gives 16. An empty, null or unrecognised code
     * returns defaultSno unchanged, which lets the receipt printers keep the saved sno.
     */
    public static int snoCodeToBit(String enterpriseSnoCode, int defaultSno) {
        int sno = defaultSno;
        if (TextUtils.isEmpty(enterpriseSnoCode))
            return sno;
        switch (enterpriseSnoCode) {
            case "01":
                sno = 16;
                break;
            case "02":
                sno = 1;
                break;
            case "03":
                sno = 32;
                break;
            case "04":
                sno = 2;
                break;
            case "05":
                sno = 4;
                break;
        }
        return sno;
    }

    /**
     * Runs sendJson in the background with the settings loaded in onPreExecute. On success it
     * parses the response text from 65645, and a response that does not parse becomes an empty
     * JSONObject. Errors report the driver's errorCode rather than the value sendJson returned.
     */
    private static class SendJsonTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected JSONObject request;
        protected JsonCallback callback;
        protected String settings;

        SendJsonTask(IFptr fptr, JSONObject request, JsonCallback callback) {
            this.fptr = fptr;
            this.request = request;
            this.callback = callback;
        }

        /**
         * doWork and onResult hold the logic, while doInBackground and onPostExecute only forward
         * to them. Every task in this class follows this split.
         */
        protected Integer doWork(Void... params) {
            return sendJson(fptr, request, settings);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0) {
                    JSONObject json;
                    try {
                        json = new JSONObject(fptr.getParamString(65645));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        json = new JSONObject();
                    }
                    callback.onSuccess(json);
                } else {
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs before doInBackground, so settings is set by the time doWork uses
            // it.
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Opens the device with whatever settings the driver already holds. Unlike most tasks, it
     * loads no saved settings first. An already open device reports success without calling open.
     */
    private static class OpenTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected OperationCallback callback;

        OpenTask(IFptr fptr, OperationCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return (fptr.isOpened()) ? 0 : fptr.open();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }
    }

    /**
     * Runs printZReport. onError gets the worker's return value, which is either errorCode from
     * setup or report()'s raw result.
     */
    private static class ZReportTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected OperationCallback callback;
        protected String settings;

        ZReportTask(IFptr fptr, OperationCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return printZReport(fptr, settings);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Runs openShift with the operator given at construction and the saved settings. onError gets
     * the code openShift returned, which may come from a recursive retry.
     */
    private static class OpenShiftTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected String operator;
        protected OperationCallback callback;
        protected String settings;

        OpenShiftTask(IFptr fptr, String operator, OperationCallback callback) {
            this.fptr = fptr;
            this.operator = operator;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return openShift(fptr, settings, operator);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }

    }

    /**
     * Runs readDeviceSettings. A null result becomes onError with the driver's current error, and
     * a SettingsInfo, even a partly filled one, goes to onSettings.
     */
    private static class ReadSettingsTask extends android.os.AsyncTask<Void, Void, SettingsInfo> {
        protected final IFptr fptr;
        protected SettingsCallback callback;
        protected String settings;

        ReadSettingsTask(IFptr fptr, SettingsCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected SettingsInfo doWork(Void... params) {
            return readDeviceSettings(fptr, settings);
        }

        @Override
        protected SettingsInfo doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(SettingsInfo result) {
            if (callback != null) {
                if (result != null)
                    callback.onSettings(result);
                else
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(SettingsInfo result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Runs writeDeviceSettings with the SettingsInfo given at construction. Errors report the
     * driver's errorCode at callback time.
     */
    private static class WriteSettingsTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected final SettingsInfo info;
        protected OperationCallback callback;
        protected String settings;

        WriteSettingsTask(IFptr fptr, SettingsInfo info, OperationCallback callback) {
            this.fptr = fptr;
            this.info = info;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return writeDeviceSettings(fptr, settings, info);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Takes its receipt from new Receipt(receipt) and copies payments into a new ArrayList; the
     * list elements are shared with the caller. skipPrint holds the inverse of the caller's print
     * flag and is passed on as emailOnly.
     */
    private static class ReceiptTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected final Receipt receipt;
        protected final List payments;
        protected boolean skipPrint;
        protected OperationCallback callback;
        protected String settings;

        ReceiptTask(IFptr fptr,
                    Receipt receipt, List payments, boolean print, OperationCallback callback) {
            this.fptr = fptr;
            this.receipt = new Receipt(receipt);
            this.payments = (payments != null) ? new ArrayList<>(payments) : null;
            this.skipPrint = !print;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            Integer result;
            // Dispatches on the document type: SALE goes to printSaleReceipt and RETURN_SALE to
            // printReturnReceipt. Any other type returns -1 without touching the device, and
            // onResult then pairs -1 with the driver's last error description.
            switch (receipt.getDocType().getType()) {
                case SALE:
                    AppLogger.logInfoWithTag("FFD", "PRE Start Check MARKING CODE >> 1994");
                    result = printSaleReceipt(fptr, settings, receipt, skipPrint);
                    break;
                case RETURN_SALE:
                    result = printReturnReceipt(fptr, settings, receipt, payments, skipPrint);
                    break;
                default:
                    result = -1;
                    break;
            }
            return result;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Runs printXReport. onError gets its return value, which may be report()'s raw result.
     */
    private static class XReportTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected OperationCallback callback;
        protected String settings;

        XReportTask(IFptr fptr, OperationCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return printXReport(fptr, settings);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Saves the settings string to preferences in onPreExecute, before the driver gets it in the
     * background. Empty or null settings clear the saved value, skip setSettings and report
     * success. Otherwise setSettings' result decides which callback runs.
     */
    private static class SetSettingsTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected final String settings;
        protected OperationCallback callback;

        SetSettingsTask(IFptr fptr, String settings, OperationCallback callback) {
            this.fptr = fptr;
            this.settings = settings;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            if(!TextUtils.isEmpty(settings)){
                return fptr.setSettings(settings);
            }
            return 0;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            saveSettings(settings);
        }
    }

    /**
     * Closes the device only when it is open and otherwise reports success. Like OpenTask, it
     * loads no saved settings.
     */
    private static class CloseTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected OperationCallback callback;

        CloseTask(IFptr fptr, OperationCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return (fptr.isOpened()) ? fptr.close() : 0;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }
    }

    /**
     * Runs queryDeviceInfo with the saved settings. A null result becomes onError with the
     * driver's current error.
     */
    private static class QueryTask extends android.os.AsyncTask<Void, Void, QueryResult> {
        protected final IFptr fptr;
        protected String settings;
        protected QueryCallback callback;

        QueryTask(IFptr fptr, QueryCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected QueryResult doWork(Void... params) {
            return queryDeviceInfo(fptr, settings);
        }

        @Override
        protected QueryResult doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(QueryResult result) {
            if (callback != null) {
                if (result != null)
                    callback.onQuery(result);
                else
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(QueryResult result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Runs cancelReceipt. onError gets its return value, which is either errorCode from setup or
     * cancelReceipt's own result.
     */
    private static class CancelReceiptTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected String settings;
        protected OperationCallback callback;

        CancelReceiptTask(IFptr fptr, OperationCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return cancelReceipt(fptr, settings);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Runs resetDeviceSettings. Since that worker returns 0 once the device is open, onError here
     * comes only from setup failures, with the driver's errorCode.
     */
    private static class ResetTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected String settings;
        protected OperationCallback callback;

        ResetTask(IFptr fptr, OperationCallback callback) {
            this.fptr = fptr;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return resetDeviceSettings(fptr, settings);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(fptr.errorCode(), fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * The amount is fixed at construction, and a retry inside cashIncome reuses it. onError gets
     * the code cashIncome returned.
     */
    private static class CashIncomeTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected final double amount;
        protected String settings;
        protected OperationCallback callback;

        CashIncomeTask(IFptr fptr, double amount, OperationCallback callback) {
            this.fptr = fptr;
            this.amount = amount;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return cashIncome(fptr, settings, amount);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Same as CashIncomeTask, but for cash taken out through cashOutcome.
     */
    private static class CashOutcomeTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected final double amount;
        protected String settings;
        protected OperationCallback callback;

        CashOutcomeTask(IFptr fptr, double amount, OperationCallback callback) {
            this.fptr = fptr;
            this.amount = amount;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return cashOutcome(fptr, settings, amount);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }

    /**
     * Runs printReport with the operator given at construction, so the report can be logged under
     * a name other than the current user's. onError gets printReport's returned code.
     */
    private static class ReportTask extends android.os.AsyncTask<Void, Void, Integer> {
        protected final IFptr fptr;
        protected String operator;
        protected String settings;
        protected OperationCallback callback;

        ReportTask(IFptr fptr, String operator, OperationCallback callback) {
            this.fptr = fptr;
            this.operator = operator;
            this.callback = callback;
        }

        protected Integer doWork(Void... params) {
            return printReport(fptr, settings, operator);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return doWork(params);
        }

        protected void onResult(Integer result) {
            if (callback != null) {
                if (result == 0)
                    callback.onSuccess();
                else
                    callback.onError(result, fptr.errorDescription());
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settings = getSavedSettings(fptr.getSettings());
        }
    }
}
