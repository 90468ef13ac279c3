package yakassaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the YaKassa register app of Kyrgyzstan (package "kg.yaros.kkm", action
 * "YAROS_KKM_ACTION"), which the app does not reach over the network but by an intent on the device:
 * ActKktConnectionKgYaKassa and KktHelper only check that the app is there, and the sale screen
 * (app.main.MainFragment.sendToYarosKkm) starts it for a result with the receipt as JSON in the
 * "data" extra (id, operation "INCOME", cashless, products: id, name, calcItemAttributeCode, price,
 * quantity, vat_value, st_value). That app can't be had, so this activity takes its place: a test
 * registers it for that package and action. It registers each receipt in the fiscal memory it keeps
 * for the process (numbered fiscal documents; the same receipt id again gives the receipt already
 * registered) and finishes with RESULT_OK and "result_data":
 * {"status": "OK", "fd_number", "total", "cashless", "qr": "...&fd_number=N&..."} or {"status":
 * "ERROR", "errorDescription"} for a request it can't register.
 */
public final class YaKassaApp extends Activity {

    private static final String FM_NUMBER = "0000000000000001";
    private static final Map<String, JSONObject> receipts = new LinkedHashMap<>();

    /** The receipts registered in this process, oldest first (copies). */
    public static synchronized List<JSONObject> getReceipts() {
        List<JSONObject> copies = new ArrayList<>();
        try {
            for (JSONObject receipt : receipts.values()) {
                copies.add(new JSONObject(receipt.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copies;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject result;
        try {
            result = register(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            result = error("Bad receipt data: " + e.getMessage());
        }
        setResult(RESULT_OK, new Intent().putExtra("result_data", result.toString()));
        finish();
    }

    private static synchronized JSONObject register(String data) throws JSONException {
        if (data == null) {
            return error("No receipt data");
        }
        JSONObject receipt = new JSONObject(data);
        String id = receipt.optString("id", "");
        if (receipts.containsKey(id)) {
            return new JSONObject(receipts.get(id).getJSONObject("result").toString());
        }
        JSONArray products = receipt.optJSONArray("products");
        if (id.isEmpty() || !"INCOME".equals(receipt.optString("operation")) || products == null || products.length() == 0) {
            return error("A receipt with an id, operation INCOME and products expected");
        }
        double total = 0;
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            double price = product.optDouble("price", -1);
            double quantity = product.optDouble("quantity", -1);
            if (price < 0 || quantity <= 0 || product.optString("name", "").isEmpty()) {
                return error("Product " + (i + 1) + " needs a name, a price and a quantity");
            }
            total += Math.round(price * quantity * 100) / 100.0;
        }
        total = Math.round(total * 100) / 100.0;
        boolean cashless = receipt.optBoolean("cashless", false);
        int fdNumber = receipts.size() + 1;
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmm", Locale.US).format(new Date());
        JSONObject result = new JSONObject()
                .put("status", "OK")
                .put("fd_number", fdNumber)
                .put("total", total)
                .put("cashless", cashless)
                .put("qr", "kkm://kg.yaros.kkm/receipt?date=" + date + "&fm=" + FM_NUMBER + "&fd_number=" + fdNumber + "&sum=" + total);
        receipts.put(id, new JSONObject(receipt.toString()).put("result", result));
        return new JSONObject(result.toString());
    }

    private static JSONObject error(String description) {
        try {
            return new JSONObject().put("status", "ERROR").put("errorDescription", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
