package fenrivioapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fenrivioserver.FenrivioServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the MobilKassa register app of FenriVio (Uzbekistan; package "uz.newtech.mobilkassa",
 * action "uz.newtech.mobilkassa.integration"), which the app reaches by an intent on the device, not
 * over the network: fenrivio.FenrivioIntents builds the intent (extras "id" the fiscal module
 * number, "key" the cashbox token, "action_code" and the bill as a map under "data": type, byCash,
 * byCard, discount, print, payCheckNumber, idReceipt for a refund, items with name, amount, price,
 * discount ...), ActKktConnectionFenriVioUZ sends an empty bill to check the link and the sale screen
 * (MainFragment.startSaleActivity) sends each sale. That app can't be had, so this activity takes its
 * place: a test registers it for that package and action, and useCloud names the FenriVio cloud
 * stand-in whose cashboxes it serves and where it writes its bills and Z reports.
 * <p>
 * It finishes with RESULT_OK and "isSuccess": a bill (RECEIPT_SALE_FULL_REGISTER, or
 * RECEIPT_REFUND_FULL_REGISTER of one of its bills) whose items have a price and an amount and whose
 * cash and card make its total (the items' price times amount less their discount) is registered
 * with a number and answers "data" {id, url, time, fiscalSign}; REPORT_CLOSE writes a Z report.
 * Otherwise "errors" holds the first fault by its code: UNAUTHORIZED (module number and token not a
 * cashbox of the cloud), JSON_REQUIRED_FIELDS_NOT_FOUND, JSON_WRONG_DATA_TYPE (items not a list, the
 * sums or the discount not numbers), RECEIPT_EMPTY, ITEM_WRONG_PRICE, ITEM_WRONG_AMOUNT,
 * RECEIPT_WRONG_DISCOUNT, RECEIPT_WRONG_PAYMENT, FM_RECEIPT_NOT_FOUND.
 */
public final class FenrivioApp extends Activity {

    private static FenrivioServer cloud;
    private static final List<Map<String, Object>> bills = new ArrayList<>();

    /** The FenriVio cloud stand-in this app works with. */
    public static synchronized void useCloud(FenrivioServer server) {
        cloud = server;
    }

    /** The bills registered in this process, oldest first: the bill's data with its id and total. */
    public static synchronized List<Map<String, Object>> getBills() {
        return new ArrayList<>(bills);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Intent result = new Intent();
        Object answer = handle(extras.getString("id", ""), extras.getString("key", ""),
                extras.getString("action_code", ""), extras.getSerializable("data"));
        if (answer instanceof String) {
            result.putExtra("isSuccess", false);
            result.putStringArrayListExtra("errors", new ArrayList<>(List.of((String) answer)));
        } else {
            result.putExtra("isSuccess", true);
            result.putExtra("data", (Serializable) answer);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** The answer's data, or the error code as a String. */
    private static synchronized Object handle(String module, String token, String action, Object data) {
        if (cloud == null || !cloud.isCashbox(module, token)) {
            return "UNAUTHORIZED";
        }
        long time = System.currentTimeMillis();
        if ("REPORT_CLOSE".equals(action)) {
            cloud.addZReport(module, time);
            return new HashMap<String, Object>();
        }
        boolean refund = "RECEIPT_REFUND_FULL_REGISTER".equals(action);
        if (!refund && !"RECEIPT_SALE_FULL_REGISTER".equals(action) || !(data instanceof Map)) {
            return "JSON_REQUIRED_FIELDS_NOT_FOUND";
        }
        Map<?, ?> bill = (Map<?, ?>) data;
        if (!bill.containsKey("items") || !bill.containsKey("byCash") || !bill.containsKey("byCard")) {
            return "JSON_REQUIRED_FIELDS_NOT_FOUND";
        }
        if (!(bill.get("items") instanceof List) || !(bill.get("byCash") instanceof Number)
                || !(bill.get("byCard") instanceof Number) || bill.containsKey("discount") && !(bill.get("discount") instanceof Number)) {
            return "JSON_WRONG_DATA_TYPE";
        }
        List<?> items = (List<?>) bill.get("items");
        if (items.isEmpty()) {
            return "RECEIPT_EMPTY";
        }
        double gross = 0;
        double total = 0;
        for (Object entry : items) {
            Map<?, ?> item = (Map<?, ?>) entry;
            double price = number(item.get("price"), -1);
            double amount = number(item.get("amount"), 0);
            if (price < 0) {
                return "ITEM_WRONG_PRICE";
            }
            if (amount <= 0) {
                return "ITEM_WRONG_AMOUNT";
            }
            double discount = number(item.get("discount"), 0);
            if (discount < 0 || discount > price * amount + 0.009) {
                return "RECEIPT_WRONG_DISCOUNT";
            }
            gross += price * amount;
            total += price * amount - discount;
        }
        total = Math.round(total * 100) / 100.0;
        double discount = number(bill.get("discount"), 0);
        if (discount < 0 || discount > gross + 0.009) {
            return "RECEIPT_WRONG_DISCOUNT";
        }
        double paid = number(bill.get("byCash"), 0) + number(bill.get("byCard"), 0);
        if (Math.abs(paid - total) > 0.009) {
            return "RECEIPT_WRONG_PAYMENT";
        }
        if (refund && !hasBill(module, number(bill.get("idReceipt"), -1))) {
            return "FM_RECEIPT_NOT_FOUND";
        }
        int id = bills.size() + 1;
        Map<String, Object> kept = new HashMap<>();
        for (Map.Entry<?, ?> field : bill.entrySet()) {
            kept.put(String.valueOf(field.getKey()), field.getValue());
        }
        kept.put("id", id);
        kept.put("module", module);
        kept.put("refund", refund);
        kept.put("total", total);
        bills.add(kept);
        cloud.addBill(module, time);
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("id", id);
        answer.put("url", "https://check.localhost/" + module + "/" + id);
        answer.put("time", time);
        answer.put("fiscalSign", String.format("%012d", Math.abs((module + id + time).hashCode())));
        return answer;
    }

    private static boolean hasBill(String module, double id) {
        for (Map<String, Object> bill : bills) {
            if (module.equals(bill.get("module")) && !(Boolean) bill.get("refund") && (Integer) bill.get("id") == id) {
                return true;
            }
        }
        return false;
    }

    private static double number(Object value, double fallback) {
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }
}
