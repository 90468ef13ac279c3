/*
 * Builds the intents that hand a receipt or a shift-close request to an external cashbox app,
 * named by the package and action strings below. It also keeps that app's fiscal module number,
 * kkm module number and token in LibApp's shared preferences. tryGetDocIntent calls
 * buildDocIntent, which puts the stored number and token in the id and key extras. It puts a
 * serializable map, built from the receipt and from buildItems, under the data extra. When no
 * activity can take an intent, showInstallPrompt offers the app's store page. getErrorCode maps
 * the error names the app returns to string resources.
 */
package fenrivio;

import kotlin.Unit;

import app.model.Receipt;
import app.model.SaleItem;
import app.model.Tax2;
import app.model2.OperationType2;
import app.model2.ProductKind;

import app.dialog4.AlertDialogBuilder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;
import com.mellelor.pos.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FenrivioIntents {
    /**
     * Top-level extra names of the intent: id carries the fiscal module number, key the kassa
     * token, action_code an ActionCode name and data the document map.
     */
    enum ExtraKey {
        ID("id"),
        KEY("key"),
        ACTION_CODE("action_code"),
        DATA("data");

        private String value;

        ExtraKey(String key) {
            this.value = key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Keys of the document map sent under the data extra; the items value is a list of maps keyed
     * by ItemField.
     */
    enum DocField {
        // bill type
        DOC_TYPE("type"),
        //payment
        BY_CASH("byCash"),
        BY_CARD("byCard"),
        PRINT("print"),
        DISCOUNT("discount"),
        // product & services
        ITEMS("items"),
        PAY_CHECK_NUMBER("payCheckNumber"),
        // id source bill
        ID_RECEIPT("idReceipt");

        private String key;

        DocField(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Keys of each item map built in buildItems; for refunds only name, amount and price are
     * filled.
     */
    enum ItemField {
        // name of product description
        PRODUCT_NAME("name"),
        PACKAGE_CODE("packageCode"),
        // code of product
        MXIK("mxik"),
        UNIT("unit"),
        // barcode of product
        BARCODE("barcode"),
        // 0: product; 2: service
        OWNER_TYPE("ownerType"),
        AMOUNT("amount"),
        PRICE("price"),
        TAX_PERCENT("taxPercent"),
        // markuv code
        MK_CODE("mkCode"),
        PRODUCT_DISCOUNT("discount");

        private String key;

        ItemField(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Only the names of these constants are sent, as the document type string.
     */
    enum DocType {
        SALE, // sale
        ADVANCE, // AdvancePayment
        CREDIT, // Credit
        REFUND // Refund
    }

    /**
     * getErrorCode looks a constant up by its Java name, so only that name has to match the
     * returned error, not the message text.
     */
    public enum ErrorCode {
        UNAUTHORIZED("UNAUTHORIZED", R.string.text_unauthorized),
        JSON_WRONG_DATA_TYPE("JSON_WRONG_DATA_TYPE", R.string.text_json_wrong_data_type),
        RECEIPT_EMPTY("RECEIPT_EMPTY", R.string.text_receipt_empty),
        JSON_REQUIRED_FIELDS_NOT_FOUND("JSON_REQUIRED_FIELDS_NOT_FOUND", R.string.text_fields_not_found),
        RECEIPT_WRONG_PAYMENT("RECEIPT_WRONG_PAYMENT", R.string.text_receipt_wrong_payment),
        RECEIPT_WRONG_DISCOUNT("RECEIPT_WRONG_DISCOUNT", R.string.text_receipt_wrong_discount),
        RECEIPT_WRONG_OVERALL("RECEIPT_WRONG_OVERALL", R.string.text_receipt_wrong_overall),
        ITEM_WRONG_PRICE("ITEM_WRONG_PRICE", R.string.text_item_wrong_price),
        ITEM_WRONG_AMOUNT("ITEM_WRONG_AMOUNT", R.string.text_item_wrong_amount),
        FM_RECEIPT_NOT_FOUND("FM_RECEIPT_NOT_FOUND", R.string.text_receipt_not_found),
        DISCOUNT("Discount value is invalid", R.string.fm_receipt_discount),
        SUM("invalid sum", R.string.fm_receipt_sum),
        BILL_TYPE("Bill type not found", R.string.fm_bill_type),
        SALE_BILL_RETURN("sale bill not found", R.string.fm_sale_bill_return),
        UNKNOWN("UNKNOWN(-1)", R.string.fm_unknown);

        private final String message;
        private final Integer resourceId;

        ErrorCode(String message, Integer resourceId) {
            this.message = message;
            this.resourceId = resourceId;
        }

        public Integer getResourceId() {
            return resourceId;
        }
    }

    /**
     * Sent by name as the action_code extra; the receipt intents choose one by operation type, and
     * the shift-close intent uses REPORT_CLOSE.
     */
    enum ActionCode {
        RECEIPT_SALE_FULL_REGISTER,
        RECEIPT_REFUND_FULL_REGISTER,
        REPORT_CLOSE
    }

    /**
     * A null or empty token removes the stored key, so getKassaToken falls back to an empty
     * string; without preferences nothing is stored.
     */
    public static void setKassaToken(String token) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(token)) {
                preferences.edit().remove("kassa_token").apply();
            } else {
                preferences.edit()
                    .putString("kassa_token", token)
                    .apply();
            }
        }
    }

    /**
     * Returns an empty string both when nothing is stored and when preferences are unavailable.
     */
    public static String getKassaToken() {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            return preferences.getString("kassa_token", "");
        } else {
            return "";
        }
    }

    /**
     * Alias of getKassaToken; the network requests send this value as the token parameter.
     */
    public static String getToken() {
        return getKassaToken();
    }

    /**
     * Same store-or-remove rule as setKassaToken, under its own key.
     */
    public static void setKkmModuleNumber(String number) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(number)) {
                preferences.edit().remove("kkm_module_number").apply();
            } else {
                preferences.edit()
                    .putString("kkm_module_number", number)
                    .apply();
            }
        }
    }

    public static String getKkmModuleNumber() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null
            ? preferences.getString("kkm_module_number", "")
            : "";
    }

    /**
     * Same store-or-remove rule as setKassaToken; the key differs from the kkm module number's.
     */
    public static void setFiscalModuleNumber(String number) {
        SharedPreferences preferences = LibApp.getPreferences();
        if (preferences != null) {
            if (TextUtils.isEmpty(number)) {
                preferences.edit().remove("fenrivio_fiscal_module_number").apply();
            } else {
                preferences.edit()
                    .putString("fenrivio_fiscal_module_number", number)
                    .apply();
            }
        }
    }

    public static String getFiscalModuleNumber() {
        SharedPreferences preferences = LibApp.getPreferences();
        return preferences != null
            ? preferences.getString("fenrivio_fiscal_module_number", "")
            : "";
    }

    /**
     * Alias of getFiscalModuleNumber; the network requests send this value as the fmn parameter.
     */
    public static String getFiscalModuleId() {
        return getFiscalModuleNumber();
    }

    /**
     * Returns the document intent only if some activity can handle it. Otherwise it shows the
     * install prompt, or a toast for a refund without a source receipt id, and returns null.
     */
    public static Intent tryGetDocIntent(
        Context context,
        Receipt receipt,
        OperationType2 operationType
    ) {
        try {
            Intent intent = buildDocIntent(receipt, operationType);
            if (intent.resolveActivity(context.getApplicationContext().getPackageManager()) != null) {
                return intent;
            }
            showInstallPrompt(context);
        } catch (FiscalIdException ex) {
            Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Builds the report-close intent with the same id and key extras but no data map. Returns null
     * after showing the install prompt when no activity resolves it.
     */
    public static Intent buildReportCloseIntent(Context context) {
        Bundle bundle = new Bundle();

        bundle.putString(ExtraKey.ID.getValue(), FenrivioIntents.getFiscalModuleNumber());
        bundle.putString(ExtraKey.KEY.getValue(), FenrivioIntents.getKassaToken());
        bundle.putString(ExtraKey.ACTION_CODE.getValue(), ActionCode.REPORT_CLOSE.name());

        Intent intent = new Intent("uz.newtech.mobilkassa.integration");
        intent.setPackage("uz.newtech.mobilkassa");

        // check whether the MobilKassa is installed
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            showInstallPrompt(context);
            return null;
        }

        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Payment split sums, items, receipt number and print=false are set for every operation type.
     * The switch then adds the action code, the document type and either the discount (sale) or
     * the source receipt id (refund). Any other operation type gets no action code or type.
     */
    private static Intent buildDocIntent(Receipt receipt, OperationType2 operationType) throws FiscalIdException {
        Bundle extras = new Bundle();

        extras.putString(ExtraKey.ID.getValue(), getFiscalModuleNumber());
        extras.putString(ExtraKey.KEY.getValue(), getKassaToken());

        List<HashMap<String, Object>> items = buildItems(receipt, operationType);

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put(DocField.BY_CASH.getKey(), receipt.getCashSplitSum());
        dataMap.put(DocField.BY_CARD.getKey(), receipt.getNonCashSplitSum());
        Log.d("FenriVioUtils", "getDocIntent: doc total: " + receipt.getNonCashSplitSum() + receipt.getCashSplitSum());
        dataMap.put(DocField.ITEMS.getKey(), items);
        dataMap.put(DocField.PAY_CHECK_NUMBER.getKey(), receipt.getNumber());
        dataMap.put(DocField.PRINT.getKey(), false);

        switch (operationType) {
            case SALE: {
                extras.putString(ExtraKey.ACTION_CODE.getValue(), ActionCode.RECEIPT_SALE_FULL_REGISTER.name());
                dataMap.put(DocField.DOC_TYPE.getKey(), DocType.SALE.name());
                // Only sales send a discount key (the receipt's discount and bonus, as each item's
                // "discount" holds its own); refunds send none.
                dataMap.put(DocField.DISCOUNT.getKey(), receipt.getTotalDiscountSum());
                break;
            }
            case RETURN_SALE: {
                extras.putString(ExtraKey.ACTION_CODE.getValue(), ActionCode.RECEIPT_REFUND_FULL_REGISTER.name());
                dataMap.put(DocField.DOC_TYPE.getKey(), DocType.REFUND.name());
                // The source receipt's fiscal id comes from getPosRegisterAccount; null raises
                // FiscalIdException, which tryGetDocIntent turns into a toast.
                String docId = receipt.getPosRegisterAccount();
                if (docId == null) {
                    throw new FiscalIdException();
                }
                // Sent as an Integer; a non-numeric value throws NumberFormatException, which
                // tryGetDocIntent does not catch, so it reaches the caller.
                dataMap.put(DocField.ID_RECEIPT.getKey(), Integer.valueOf(docId));
                break;
            }
        }

        // The whole HashMap, including the nested list of item maps, goes in as one Serializable
        // extra.
        extras.putSerializable(ExtraKey.DATA.getValue(), dataMap);

        Intent intent = new Intent("uz.newtech.mobilkassa.integration");
        intent.putExtras(extras);
        intent.setPackage("uz.newtech.mobilkassa");

        return intent;
    }

    /**
     * Returns one map per item of the receipt's product copy. Refund items carry just name, amount
     * and price. Sale items also get tax, mxik, unit, barcode, package code, discount and owner
     * type fields. receiptSum only feeds the log line.
     */
    private static List<HashMap<String, Object>> buildItems(Receipt receipt, OperationType2 operationType) {
        List<HashMap<String, Object>> items = new ArrayList<>();
        double receiptSum = 0.0;

        for (SaleItem item : receipt.getProductsCopy()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(ItemField.PRODUCT_NAME.getKey(), item.getProduct().getName());
            map.put(ItemField.AMOUNT.getKey(), item.getQuantity());
            map.put(ItemField.PRICE.getKey(), item.getPrice());
            receiptSum += item.getPrice() * item.getQuantity();

            if (operationType == OperationType2.SALE) {
                // Every sale item gets the same tax percent: the sum of all the receipt's tax
                // rates. For example, rates 12 and 3 give 15.0 for each item, and no taxes give
                // 0.0.
                Double vatRate = 0.0;
                for (Tax2 tax : receipt.getTaxes()) {
                    vatRate += tax.getRate();
                }
                map.put(ItemField.TAX_PERCENT.getKey(), vatRate);
                // The marking-code key is left out entirely when the code is empty.
                if (!item.getMarkingCode().isEmpty()) {
                    map.put(ItemField.MK_CODE.getKey(), item.getMarkingCode());
                }
                map.put(ItemField.PRODUCT_DISCOUNT.getKey(), item.getPaidSum());
                map.put(ItemField.MXIK.getKey(), item.getProduct().getIkpu().getMxik());
                map.put(ItemField.UNIT.getKey(), item.getProduct().getIkpu().getUzPackage().getPackageType());
                map.put(ItemField.BARCODE.getKey(), item.getProduct().getBarcode());
                map.put(ItemField.PACKAGE_CODE.getKey(), item.getProduct().getIkpu().getUzPackage().getCode());
                int ownerType = item.getProduct().getType().getKind() == ProductKind.SERVICE
                    ? 2
                    : 0;
                map.put(ItemField.OWNER_TYPE.getKey(), ownerType);
            }

            items.add(map);
        }
        Log.d("FenriVioUtils", "getItems: total: " + receiptSum);
        return items;
    }

    /**
     * Only the first error decides the result, and its text must equal a constant's name exactly.
     * For example, ["RECEIPT_EMPTY", ...] gives text_receipt_empty. "Discount value is invalid"
     * makes valueOf throw and falls back to UNKNOWN, as does an empty list.
     */
    public static int getErrorCode(ArrayList<String> errors) {
        if (!errors.isEmpty()) {
            try {
                String errStr = errors.get(0);
                return ErrorCode.valueOf(errStr).getResourceId();
            } catch (Exception ex) {
                return ErrorCode.UNKNOWN.getResourceId();
            }
        }
        return ErrorCode.UNKNOWN.getResourceId();
    }

    /**
     * The positive button opens the external app's store page through openMarketPage.
     */
    public static void showInstallPrompt(Context context) {
        new AlertDialogBuilder(context)
            .setTitleRes(R.string.postscriptum)
            .setMessageRes(R.string.fenrivio_integration_required)
            .setPositiveButtonWithAction(R.string.go, () -> FenrivioIntents.openMarketPage(context))
            .show2();
    }

    /**
     * Returns Unit because the dialog builder takes a Kotlin function as the button action.
     */
    private static Unit openMarketPage(Context context) {
        LibUtils.openAppInStoreOrMarket(context, "uz.newtech.mobilkassa");
        return Unit.INSTANCE;
    }

}
