/*
 * Holds one stock or sales document (sale, return, purchase, movement or stock change) with its
 * lines, totals, taxes, payment details and POS cache fields, and converts it to and from JSON.
 * fromJson rebuilds a receipt from stored or received JSON and flips quantity signs for outgoing
 * document types. toJson writes the matching request shape, toCacheString adds the cache-only keys
 * on top of toJson's output, and toExportJson writes a separate flat export shape. recalculate and
 * the discount and bonus methods keep subtotal, discount, percent, taxes and sum consistent with
 * the lines, and push any rounding remainder onto the line with the largest total. The copy
 * constructor routes every field through the long constructor, which copies the lists and
 * counterparties it is given.
 */
package app.model;

import android.text.TextUtils;

import com.mellelor.pos.R;
import com.mellelor.pos.lib.LibApp;
import com.mellelor.pos.lib.LibUtils;

import app.log.AppLogger;
import printer2.DateUtils;
import app.model2.EntityType;
import app.model2.EntityTypeInfo;
import app.model2.FilterMode;
import app.model2.InclusionMode;
import app.model2.OperationType2;
import app.model2.OperationTypeInfo;
import app.model2.ProductKind;

import printer2.DateUtils;
import printer2.LibCache;
import printer2.Money;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Receipt
        extends NamedEntity {
    /**
     * Written under "bonusToApply" only while the sum is non-null; a null type is written as
     * "bonus".
     */
    protected Double bonusToApplySum = null;
    protected String bonusToApplyType = null;
    /**
     * The label of this type is the prefix of getDisplayName; fromJson replaces it through
     * setTypeLabel for change documents.
     */
    protected OperationTypeInfo docType = new OperationTypeInfo();
    protected String number = "";
    protected double subtotal = 0.0;
    protected double discountSum = 0.0;
    protected double discountPercent = 0.0;
    /**
     * After recalcTotals this is subtotal minus discount minus bonus discount, with taxTotal added
     * on top when the tax mode is EXCLUDE.
     */
    protected double sum = 0.0;
    /**
     * recalcTotals fills it with the sum of absolute line quantities, so it is non-negative in
     * memory; fromJson and toJson apply the document sign on the way in and out.
     */
    protected double qty = 0.0;
    /**
     * Raw list of SaleItem; setProducts and the constructors store a new list, but the SaleItem
     * objects themselves are shared with the caller.
     */
    protected ArrayList products = new ArrayList<>();
    /**
     * Seconds, as DateUtils.getNowSeconds supplies by default and toExportJson multiplies by 1000
     * before formatting.
     */
    protected long date = 0L;
    protected boolean status = true;
    protected int state = 0;
    protected boolean deleted = false;
    protected String userName = "";
    protected String sellerId = "";
    protected String comment = "";
    /**
     * New receipts start unsent, while fromJson treats a missing "sended" key as already sent.
     */
    protected boolean sended = false;
    protected String posAccountId = "";
    protected String subType = "";
    protected String price = "";
    protected String registerNumber = "";
    protected String shift = "";
    protected String posRegisterAccount = "";
    /**
     * Null means the receipt has no VAT (isVatEnabled); recalcTotals leaves it null unless at
     * least one line reports a VAT value.
     */
    protected Double vatSum = null;
    protected String uuid = "";
    protected String posPayType = "";
    protected Integer posSelectedSum = null;
    protected boolean fiscal = false;
    protected boolean flag = false;
    protected String receiptUrl = "";
    /**
     * hasKkmError is true only when this result exists and reports failure; a null result counts
     * as no error.
     */
    protected ApiResult kkmInfo = null;
    protected String udsId = null;
    /**
     * This and the next three nullable fields are the ones isPosCacheComplete checks.
     */
    protected Double posCacheAmount = null;
    protected Double posCachePspRrn = null;
    protected Double paidAmount = null;
    protected String posCacheZposRrn = null;
    protected String paymentRef = null;
    /**
     * getBonusSpent returns the raw value, which may be null, while getBonusDiscount turns null
     * into 0.0.
     */
    protected Double bonusSpent = null;
    protected Double bonusDiscount = null;
    // The part of the subtotal the bonus service covers (discount and points), set by the UDS bonus system:
    // it is the receipt's discount sum, so the sum left to pay is the cash.
    protected Double payableSubtotal = null;
    protected String payType = null;
    /**
     * Payment documents of the receipt; getSplitPaymentsOrDefault and toExportJson turn them into
     * payment entries when no split payments exist.
     */
    protected ArrayList orders = new ArrayList<>();
    protected String returnBasisDetails = "";
    /**
     * INCLUDE means line payables already contain tax and recalcTotals extracts the base from
     * them; EXCLUDE means taxTotal is added to sum.
     */
    private InclusionMode taxType = new InclusionMode(FilterMode.INCLUDE);
    private Double taxTotal = 0.0;
    protected String extraRef = "";
    /**
     * One Tax2 per tax code, summed over all lines by recalcTotals and written under "taxes" for
     * sales and sale returns.
     */
    private ArrayList taxes = new ArrayList<>();
    /**
     * Both paid and paidSum are read from, and written to, the "payments" object of the cache
     * JSON.
     */
    protected boolean paid = true;
    protected Double paidSum = 0.0;
    /**
     * Read from JSON only for SALE documents and written back by toCacheString only for them.
     */
    private boolean returnBlocked = false;
    /**
     * Read by fromJson and written by toJson only for RETURN_SALE documents.
     */
    private String saleDocId = "";
    /**
     * Which of source or target is the store depends on the document type, as the switch in
     * toJson(JSONArray) shows.
     */
    protected Counterparty source;
    protected Counterparty target;
    protected double cash;
    protected double change;
    protected double extraSum;
    protected String registerName;
    /**
     * Payments with an empty account name count as cash, all others as non-cash, in the split sum
     * getters and in toExportJson.
     */
    protected ArrayList splitPayments;
    protected String docId;
    protected String zposRrn;
    protected String zposCati;
    protected String posCachePsp;
    /**
     * Holds JSON object text; toJson parses it and leaves the key out when parsing fails.
     */
    protected String meta;
    /**
     * Set by fromJson only for SALE documents that have "return_orders"; otherwise it stays null
     * and the returned sums are 0.
     */
    private ArrayList returnOrders;

    public Receipt() {
        // The NONE type is also the one fromJson rejects, so a receipt built this way is not a
        // valid document until its type is set.
        this(new OperationTypeInfo(OperationType2.NONE));
    }

    /**
     * Expands one set line into JSON lines for its components. Each component is priced at its set
     * share of the parent price, its quantity is the component quantity times the parent quantity,
     * and the parent discount percent is copied. Nested sets recurse and their lines are inlined,
     * so the result holds only non-set components. The order of components is the iteration order
     * of the set map.
     */
    private JSONArray buildLinesJson(SaleItem saleItemMod, int sign, String parentId) {
        JSONArray linesArray = new JSONArray();
        Product product = saleItemMod.getProduct();
        Map setItems = product.getSetItems();
        int index = 1;
        double setsTotalPayable = 0.0;
        for (Product2 setItem : (Collection<Product2>) setItems.values()) {
            // The post-increment compares before counting up, so with three components the flags
            // run false, false, true.
            boolean isLast = index++ == setItems.size();
            Product product1 = LibCache.getProduct(setItem.getId());
            // When the cache has no product for the id, one is built from the set item's own id,
            // name, type and unit so the line can still be written.
            if (product1 == null) {
                if (setItem.getType().getKind() == ProductKind.SET && LibCache.getProductsMap().containsKey(setItem.getId())) {
                    product1 = LibCache.getProduct(setItem.getId());
                } else {
                    product1 = new Product(setItem.getId(), setItem.getName(), setItem.getType());
                    product1.setUnit(setItem.getUnit());
                }
            }
            // The line wraps a new Product built from the cached one rather than the cached object
            // itself.
            SaleItem lineItem = new SaleItem(new Product(product1));
            lineItem.setPrice(product.getSetShare(setItem.getId()) * saleItemMod.getPrice());
            lineItem.setQuantity(setItem.getQuantity() * saleItemMod.getQuantity());
            lineItem.setDiscountPercent(saleItemMod.getDiscountPercent());
            // The running sum already includes the last component when its total is corrected,
            // which is what the correction below relies on.
            setsTotalPayable += lineItem.getPayable();
            if (isLast) {
                // The last component takes the rounding remainder of the set
                lineItem.setTotal(lineItem.getPayable() + saleItemMod.getPayable() - setsTotalPayable);
            }
            // The corrected line is passed down for a nested set, so the nested components split
            // the corrected amount; the nested set itself produces no line of its own.
            if (setItem.getType().getKind() == ProductKind.SET) {
                JSONArray nestedLines = this.buildLinesJson(lineItem, sign, parentId);
                int nestedCount = nestedLines.length();
                for (int j = 0; j < nestedCount; ++j) {
                    JSONObject nestedObj = nestedLines.optJSONObject(j);
                    if (nestedObj == null) continue;
                    linesArray.put(nestedObj);
                }
                continue;
            }
            try {
                JSONObject documentObj = new JSONObject();
                documentObj.put("_id", lineItem.getProduct().getId());
                // Formatting and parsing rounds the quantity to 3 decimals and the money fields to
                // 2. Only the quantity carries the document sign.
                documentObj.put("qty", Double.parseDouble(Money.format(lineItem.getQuantity() * sign, 3)));
                documentObj.put("price", Double.parseDouble(Money.format(lineItem.getPrice(), 2)));
                documentObj.put("sub", Double.parseDouble(Money.format(lineItem.getSubtotal(), 2)));
                documentObj.put("discount_sum", Double.parseDouble(Money.format(lineItem.getDiscountSum(), 2)));
                documentObj.put("discount_percent", Double.parseDouble(Money.format(lineItem.getDiscountPercent(), 2)));
                documentObj.put("sum", Double.parseDouble(Money.format(lineItem.getPayable(), 2)));
                JSONObject detailObj = new JSONObject();
                detailObj.put("name", lineItem.getProduct().getName());
                detailObj.put("sku", lineItem.getProduct().getSku());
                detailObj.put("barcode", lineItem.getProduct().getBarcode());
                detailObj.put("unit", lineItem.getProduct().getUnit());

                JSONObject groupObj = new JSONObject();
                JSONArray propsArray = new JSONArray();
                for (String propertyKey : (Set<String>) lineItem.getProduct().getProperties().keySet()) {
                    JSONObject propObj = new JSONObject();
                    propObj.put("key", propertyKey);
                    propObj.put("value", Money.stringOf((CharSequence) lineItem.getProduct().getProperties().get(propertyKey)));
                    propsArray.put(propObj);
                }
                groupObj.put("property", propsArray);
                groupObj.put("_id", lineItem.getProduct().getGroupId());
                groupObj.put("name", lineItem.getProduct().getGroupName());
                // The group is put as a fresh parse of its text, so it is a separate object from
                // groupObj.
                detailObj.put("group", new JSONObject(groupObj.toString()));

                JSONArray categoriesArray = new JSONArray();
                // Going through a HashSet drops duplicate category names, and the array follows
                // the set's order rather than the product's.
                Set categoryNames = new HashSet<>(lineItem.getProduct().getCategories());
                for (Object categoryName : categoryNames) {
                    String name = (String) categoryName;
                    categoriesArray.put(name);
                }
                detailObj.put("categories", categoriesArray);
                detailObj.put("type", lineItem.getProduct().getType().getKind());
                detailObj.put("container", lineItem.getProduct().getSetItemsJson());
                // Every component line, however deep the nesting, carries the id passed in, which
                // toJson sets to the top-level set's product id.
                detailObj.put("id_parent", parentId);

                documentObj.put("product", detailObj);
                linesArray.put(documentObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return linesArray;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    /**
     * Rebuilds all receipt totals from the given lines. Tax is computed per line from the
     * product's taxes, or the current store's taxes when the product has none, but only when the
     * line is not tax-free and the store from LibUtils.getStoreId is found in LibCache. Per-code
     * tax totals are merged into the receipt's tax list, and VAT, subtotal, discount and quantity
     * are summed from rounded line values. The lines are changed in place: their tax lists,
     * commission and VAT are rewritten.
     */
    private void recalcTotals(List products) {
        Double zero = 0.0;
        this.subtotal = 0.0;
        this.discountSum = 0.0;
        this.discountPercent = 0.0;
        this.sum = 0.0;
        this.qty = 0.0;
        Store store = null;
        this.vatSum = null;
        // An empty list leaves every total at zero and vatSum null, but returns before taxTotal
        // and the tax list are touched, so those keep their old values.
        if (products.isEmpty()) {
            return;
        }
        this.taxTotal = zero;
        if (LibCache.getStoresMap().containsKey(LibUtils.getStoreId())) {
            store = (Store) LibCache.getStoresMap().get(LibUtils.getStoreId());
        }
        HashMap taxSummary = new HashMap<>();
        for (SaleItem product : (List<SaleItem>) products) {
            if (!product.getProduct().isTaxFree() && store != null) {
                // Clearing the line's taxes and commission first means each recalculation starts
                // fresh instead of adding to the previous result.
                product.getTaxes().clear();
                product.setCommission(zero);
                ArrayList productTaxes = new ArrayList<>();
                // The product's own taxes win over the store's default taxes
                if (product.getProduct().getTaxes().isEmpty()) {
                    productTaxes = store.getTaxes();
                } else {
                    productTaxes = product.getProduct().getTaxes();
                }
                // With EXCLUDE the payable itself is the tax base.
                Double basePrice = product.getPayable();
                if (this.taxType.getMode() == FilterMode.INCLUDE) {
                    Double sumTaxRates = zero;
                    for (Tax tax : (ArrayList<Tax>) productTaxes) {
                        sumTaxRates = sumTaxRates + tax.getRate();
                    }
                    // Example: payable 120 with one 20% tax gives base 120 / (20 / 100 + 1) = 100;
                    // two taxes of 10% and 5% give 120 / 1.15.
                    basePrice = product.getPayable() / (sumTaxRates / 100.0 + 1.0);
                }
                for (Tax tax : (ArrayList<Tax>) productTaxes) {
                    Tax2 calculatedTax = (Tax2) Tax2.Companion.newBuilder().setRate(tax.getRate()).setInclusion(this.getTaxesType()).setCode(tax.getCode()).setId(tax.getId()).setName(tax.getName()).build();
                    calculatedTax.calculateTotal(basePrice);
                    product.setCommission(product.getCommission() + calculatedTax.getTotal());
                    product.getTaxes().add(calculatedTax);
                    // The summary entry for a code is a clone of the first tax seen with it; later
                    // taxes with the same code only add their totals to that entry.
                    if (taxSummary.containsKey(calculatedTax.getCode())) {
                        Tax2 existingTax = (Tax2) taxSummary.get(calculatedTax.getCode());
                        existingTax.setTotal(existingTax.getTotal() + calculatedTax.getTotal());
                        continue;
                    }
                    taxSummary.put(tax.getCode(), calculatedTax.clone());
                }
                // The line's commission holds the sum of its own tax totals, so taxTotal is the
                // sum over all taxed lines.
                this.taxTotal = this.taxTotal + product.getCommission();
            }
            // VAT is updated for every line, including tax-free lines and lines with no store
            // found.
            product.updateVat();
            Double productVatSum = product.getVat();
            if (productVatSum != null) {
                if (this.vatSum == null) {
                    this.vatSum = zero;
                }
                this.vatSum = this.vatSum + productVatSum;
            }
            // Totals are built from per-line rounded values, so the subtotal matches the sum of
            // the line subtotals as they are written to JSON.
            this.subtotal += Money.roundMoney(product.getSubtotal());
            this.discountSum += Money.roundMoney(product.getDiscountSum());
            // Absolute values keep negative line quantities from cancelling out positive ones.
            this.qty += Money.roundQuantity(Math.abs(product.getQuantity()));
        }
        // The tax list is replaced even when no tax was computed, which leaves it empty and makes
        // isTaxEnabled false.
        this.setTaxes(new ArrayList<>(taxSummary.values()));
        // A zero subtotal stops here with percent and sum still 0, which also avoids dividing by
        // zero.
        if (this.subtotal == 0.0) {
            return;
        }
        // Example: subtotal 200 with discount sum 30 gives 30 × 100 / 200 = 15.00%.
        this.discountPercent = Money.roundMoney(this.discountSum * 100.0 / this.subtotal);
        this.sum = Money.roundMoney(this.subtotal - this.discountSum);
        AppLogger.logVerbose("TAF", "sub >> " + this.subtotal);
        AppLogger.logVerbose("TAF", "dis_sum >> " + this.discountSum);
        AppLogger.logVerbose("TAF", "getBonusDiscount >> " + this.getBonusDiscount());
        // This replaces the value from two lines above. Example: 200 − 30 − bonus discount 10 =
        // 160; with EXCLUDE and taxTotal 16 the sum becomes 176.
        this.sum = Money.roundMoney(this.subtotal - this.discountSum - this.getBonusDiscount());
        if (this.taxType.getMode() == FilterMode.EXCLUDE) {
            this.sum = Money.roundMoney(this.sum + this.taxTotal);
        }
    }


    /**
     * Builds a receipt from stored or received JSON and returns null when the JSON is null or the
     * document fails the checks below. Missing keys fall back to defaults, and keys holding JSON
     * null are treated as empty for most string fields.
     */
    public static Receipt fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        Receipt receipt = new Receipt(jsonObj.optString("_id", ""), new OperationTypeInfo(jsonObj.optString("type", "")));
        receipt.setSended(jsonObj.optBoolean("sended", true));
        // The display label starts as the type's own label; change documents overwrite it below
        // from app resources.
        receipt.setTypeLabel(receipt.getDocType().getLabel());
        JSONObject fromObj = jsonObj.optJSONObject("from");
        if (fromObj != null) {
            Counterparty source = new Counterparty(fromObj.optString("_id", ""), fromObj.optString("name", ""), new EntityTypeInfo(fromObj.optString("type", "")));
            receipt.setSource(source);
        }
        JSONObject toObj = jsonObj.optJSONObject("to");
        if (toObj != null) {
            Counterparty target = new Counterparty(toObj.optString("_id", ""), toObj.optString("name", ""), new EntityTypeInfo(toObj.optString("type", "")));
            receipt.setTarget(target);
        }
        // isNull is also true for a missing key, so both cases give an empty string.
        receipt.setSubType(jsonObj.isNull("sub_type") ? "" : jsonObj.optString("sub_type", ""));
        receipt.setPrice(jsonObj.isNull("price") ? "" : jsonObj.optString("price", ""));
        // Only SALE documents read return data; RETURN_SALE documents read the sale id they return
        // instead.
        if (receipt.isSaleType()) {
            receipt.returnBlocked = jsonObj.optBoolean("return_blocked", false);
            JSONArray returnOrdersArray = jsonObj.optJSONArray("return_orders");
            if (returnOrdersArray != null) {
                receipt.returnOrders = new ArrayList<>();
                for (int i = 0; i < returnOrdersArray.length(); ++i) {
                    JSONObject orderObj = returnOrdersArray.optJSONObject(i);
                    if (orderObj == null) continue;
                    receipt.returnOrders.add(OrderReturn.factory.fromJson(orderObj));
                }
            }
        }
        if (receipt.isReturnSale()) {
            receipt.setSaleDocId(jsonObj.optString("sale_doc_id", ""));
        }
        OperationType2 docTypeEnum = receipt.getDocType().getType();
        // Other types are rejected when the type is NONE or when either party's type is NONE.
        // Change documents only need a typed source, and take their label from the sub type:
        // "inventory" gets the inventory label and every other sub type the change label.
        if (docTypeEnum != OperationType2.CHANGE) {
            if (docTypeEnum == OperationType2.NONE) {
                return null;
            }
            if (receipt.getSourceEntity().getPartyType().getType() == EntityType.NONE || receipt.getTarget().getPartyType().getType() == EntityType.NONE) {
                return null;
            }
        } else {
            if (receipt.getSourceEntity().getPartyType().getType() == EntityType.NONE) {
                return null;
            }
            String subType = receipt.getSubType();
            if (!subType.equals("inventory")) {
                receipt.setTypeLabel(LibApp.getResourcesFromApp().getString(R.string.doc_type_change));
            } else {
                receipt.setTypeLabel(LibApp.getResourcesFromApp().getString(R.string.doc_type_inventory));
            }
        }

        // Quantities of these document types are kept negative
        int sign;
        // SALE, RETURN_PURCHASE and MOVEMENT quantities are stored negative; multiplying by −1
        // here makes them positive in memory. Example: stored qty −3 becomes 3. toJson uses the
        // same sign per type when writing them back.
        switch (docTypeEnum) {
            case SALE:
            case RETURN_PURCHASE:
            case MOVEMENT:
                sign = -1;
                break;
            default:
                sign = 1;
                break;
        }

        receipt.setNumber(jsonObj.optString("number", ""));
        // A document without a uuid gets a fresh random one on each load.
        receipt.setUuid(jsonObj.optString("uuid", UUID.randomUUID().toString()));
        receipt.setSubtotal(jsonObj.optDouble("sub", 0.0));
        // These two are assigned directly, so unlike the setters they are not rounded.
        receipt.discountSum = jsonObj.optDouble("discount_sum", 0.0);
        receipt.discountPercent = jsonObj.optDouble("discount_percent", 0.0);
        receipt.setSum(jsonObj.optDouble("sum", 0.0));
        receipt.setQty(jsonObj.optDouble("qty", 0.0) * (double) sign);
        receipt.setState(jsonObj.optInt("state", 0));
        receipt.setStatus(jsonObj.optBoolean("status", true));
        receipt.setUdsId(jsonObj.optString("uds_id", ""));
        receipt.setDeleted(jsonObj.optBoolean("deleted", false));
        receipt.setRegisterNumber(jsonObj.isNull("_register") ? "" : jsonObj.optString("_register", ""));
        receipt.setShift(jsonObj.isNull("_shift") ? "" : jsonObj.optString("_shift", ""));
        receipt.setDate(jsonObj.optLong("date", 0L));
        receipt.setCash(jsonObj.optDouble("cash", 0.0));
        receipt.setChange(jsonObj.optDouble("change", 0.0));
        // A null or missing vat_sum keeps vatSum null, which turns VAT off for this receipt.
        receipt.setVatSum(jsonObj.isNull("vat_sum") ? null : Double.valueOf(jsonObj.optDouble("vat_sum", 0.0)));
        receipt.setTaxType(new InclusionMode(jsonObj.optString("tax_type", "include")));
        receipt.setTaxTotal(jsonObj.optDouble("tax_total", 0.0));
        JSONArray taxesArray = jsonObj.optJSONArray("taxes");
        if (taxesArray != null) {
            for (int i = 0; i < taxesArray.length(); ++i) {
                JSONObject taxObj = taxesArray.optJSONObject(i);
                if (taxObj == null) continue;
                receipt.getTaxes().add(Tax2.Companion.fromJson(taxObj));
            }
        }

        // getJSONObject throws when "payments" is missing; the catch keeps the defaults paidSum
        // 0.0 and paid true.
        try {
            JSONObject paymentsObj = jsonObj.getJSONObject("payments");
            receipt.setPaidSum(paymentsObj.optDouble("orders_sum", 0.0));
            receipt.setPaid(paymentsObj.optBoolean("paid", true));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "_user" is only a fallback: an "info.user" object replaces it with its "_id", even when
        // that id is empty.
        receipt.setSellerId(jsonObj.optString("_user", ""));
        JSONObject infoJsonObj = jsonObj.optJSONObject("info");
        if (infoJsonObj != null) {
            JSONObject userJsonObj = infoJsonObj.optJSONObject("user");
            if (userJsonObj != null) {
                receipt.setUserName(userJsonObj.optString("name", ""));
                receipt.setSellerId(userJsonObj.optString("_id", ""));
            }
        }

        receipt.setComment(jsonObj.optString("comment", ""));
        receipt.setKkmInfo(ApiResult.fromJson(jsonObj.optJSONObject("kkminfo")));
        JSONArray productsJsonArray = jsonObj.optJSONArray("products");
        if (productsJsonArray != null) {
            int arrayLength = productsJsonArray.length();
            // The capacity is at least 1 because the array may be empty.
            List productList = new ArrayList<>(arrayLength > 0 ? arrayLength : 1);

            for (int i = 0; i < arrayLength; ++i) {
                SaleItem saleItem = SaleItem.fromJson(productsJsonArray.optJSONObject(i));
                // Lines with a parent id are set components that buildLinesJson writes next to
                // their set; skipping them leaves only the set line, which toJson expands again.
                if (saleItem == null || saleItem.hasParentId()) continue;
                // Each line's quantity gets the same sign flip as the receipt quantity.
                saleItem.applyQuantity(saleItem.getQuantity() * (double) sign, false);
                productList.add(saleItem);
            }
            receipt.setProducts(productList);
        }
        JSONArray ordersJsonArray = jsonObj.optJSONArray("orders");
        if (ordersJsonArray != null) {
            int arrayLength = ordersJsonArray.length();
            List ordersList = new ArrayList<>(arrayLength > 0 ? arrayLength : 1);

            for (int i = 0; i < arrayLength; ++i) {
                Document document = Document.fromJson(ordersJsonArray.optJSONObject(i));
                if (document == null) continue;
                ordersList.add(document);
            }
            receipt.setOrders(ordersList);
        }
        receipt.setDocId(jsonObj.isNull("doc_id") ? null : jsonObj.optString("doc_id"));
        JSONArray splitPaymentsArray = jsonObj.optJSONArray("pos_cache_split_payments");
        // Split payments are reset to an empty list before reading, so after fromJson they are
        // never null.
        receipt.setSplitPayments(new ArrayList<>());
        if (splitPaymentsArray != null) {
            int length = splitPaymentsArray.length();
            for (int i = 0; i < length; ++i) {
                Payment payment = Payment.fromJson(splitPaymentsArray.optJSONObject(i));
                if (payment != null) {
                    receipt.getSplitPayments().add(payment);
                }
            }
        }
        // "pos_cache_meta", when present and non-null, replaces the "meta" value read here.
        receipt.setMeta(jsonObj.optString("meta", ""));
        receipt.setReturnBasisDetails(jsonObj.optString("ReturnBasisDetails", ""));
        receipt.setPosPayType(jsonObj.optString("pos_cache_payment", "cash"));
        // isNull is true for a missing key too, so the selected sum is null unless a value is
        // stored.
        receipt.setPosSelectedSum(jsonObj.isNull("pos_cache_selected_sum") ? null : Integer.valueOf(jsonObj.optInt("pos_cache_selected_sum", -1)));
        receipt.setPosAccountId(jsonObj.isNull("pos_cache_account_id") ? "" : jsonObj.optString("pos_cache_account_id", ""));
        receipt.setPosRegisterAccount(jsonObj.isNull("pos_cache_register_account") ? "" : jsonObj.optString("pos_cache_register_account", ""));
        receipt.setZposRrn(jsonObj.isNull("pos_cache_zpos_rrn") ? null : jsonObj.optString("pos_cache_zpos_rrn", ""));
        receipt.setZposCati(jsonObj.isNull("pos_cache_zpos_cati") ? null : jsonObj.optString("pos_cache_zpos_cati", ""));
        receipt.setFiscal(jsonObj.optBoolean("fiscal", false));
        receipt.setReceiptUrl(jsonObj.optString("receipt_url", ""));
        receipt.setPosCachePsp(jsonObj.isNull("pos_cache_psp_rrn") ? null : jsonObj.optString("pos_cache_psp_rrn", ""));
        if (!jsonObj.isNull("pos_cache_meta")) {
            receipt.setMeta(jsonObj.optString("pos_cache_meta"));
        }
        // Null or missing bonus values become 0.0, so after fromJson getBonusSpent does not return
        // null.
        receipt.setBonusSpent(jsonObj.isNull("bonus_spent") ? 0.0 : jsonObj.optDouble("bonus_spent", 0.0));
        receipt.setBonusDiscount(jsonObj.isNull("bonus_discount") ? 0.0 : jsonObj.optDouble("bonus_discount", 0.0));
        JSONObject bonusToApplyObj = jsonObj.optJSONObject("bonusToApply");
        if (bonusToApplyObj != null) {
            receipt.setBonusToApply(bonusToApplyObj.optDouble("sum", 0.0), bonusToApplyObj.optString("type", ""));
        }
        return receipt;
    }

    /**
     * Returns the UDS id of the target if it is a Client with a non-empty one, else that of the
     * source under the same test, else null.
     */
    private String findPartnerName() {
        Client client;
        if (this.target instanceof Client && !TextUtils.isEmpty((client = (Client) this.target).getUdsId())) {
            return client.getUdsId();
        }
        if (this.source instanceof Client && !TextUtils.isEmpty((client = (Client) this.source).getUdsId())) {
            return client.getUdsId();
        }
        return null;
    }

    public long getDate() {
        return this.date;
    }

    public String getZposCati() {
        return this.zposCati;
    }

    public void setReturnBasisDetails(String str) {
        this.returnBasisDetails = str;
    }

    public double getDiscountSum() {
        return this.discountSum;
    }

    public String getZposRrn() {
        return this.zposRrn;
    }

    public void setSaleDocId(String string) {
        this.saleDocId = string;
    }

    public String getRegisterName() {
        return this.registerName;
    }

    public boolean hasKkmError() {
        // Copied into a local so the null check and the call use the same reference.
        ApiResult kkmInfo = this.kkmInfo;
        return kkmInfo != null && !kkmInfo.isSuccess();
    }

    public void setPosSelectedSum(Integer n2) {
        this.posSelectedSum = n2;
    }

    public double getExtraSum() {
        return this.extraSum;
    }

    public boolean hasPspRrn() {
        return !TextUtils.isEmpty(this.posCachePsp);
    }

    public void setSended(boolean bl) {
        this.sended = bl;
    }

    public String getDocId() {
        return this.docId;
    }

    /**
     * True only when the POS amount, paid amount and PSP RRN are all set and at least one of the
     * ZPOS RRN, the payment reference or a client's UDS id is present.
     */
    public boolean isPosCacheComplete() {
        return this.posCacheAmount != null && this.paidAmount != null && this.posCachePspRrn != null
                && (this.posCacheZposRrn != null || this.paymentRef != null || this.findPartnerName() != null);
    }

    public void setShift(String string) {
        this.shift = string;
    }

    public boolean isFiscal() {
        return this.fiscal;
    }

    public boolean hasZposCati() {
        return !TextUtils.isEmpty(this.zposCati);
    }

    public void setState(int n2) {
        this.state = n2;
    }

    public Counterparty getSourceEntity() {
        return this.source;
    }

    public boolean hasZposRrn() {
        return !TextUtils.isEmpty(this.zposRrn);
    }

    public void setStatus(boolean bl) {
        this.status = bl;
    }

    public String getDisplayName() {
        String string = this.docType.getLabel();
        String number = this.number;
        // Example: label "Sale" with number "15" gives "Sale #15"; a blank or whitespace-only
        // number gives just "Sale".
        return number != null && !number.trim().isEmpty() ? string + " #" + this.number : string;
    }

    public boolean isEmptyChange() {
        // The CHANGE sub type selects the variant: "" here, "in", "out" and "inventory" in the
        // checks below; buildReceiptJson maps each one to its own type key.
        return this.docType.getType() == OperationType2.CHANGE && this.subType.isEmpty();
    }

    public void setSubtotal(double d) {
        this.subtotal = Money.round(d, 2);
    }

    public boolean isSale() {
        // Unlike isSaleType, this also counts sale returns.
        return this.docType.getType() == OperationType2.SALE || this.docType.getType() == OperationType2.RETURN_SALE;
    }

    public boolean isChangeIn() {
        return this.docType.getType() == OperationType2.CHANGE && TextUtils.equals(this.subType, "in");
    }

    public void setSubType(String string) {
        this.subType = string;
    }

    public boolean isInventoryChange() {
        return this.docType.getType() == OperationType2.CHANGE && TextUtils.equals(this.subType, "inventory");
    }

    public void setSum(double d) {
        this.sum = Money.round(d, 2);
    }

    public void setDiscountSum(double d) {
        this.discountSum = Money.round(d, 2);
    }

    public void setDiscountPercent(double d) {
        this.discountPercent = Money.round(d, 2);
    }

    /**
     * True when the receipt carries a VAT sum.
     */
    public boolean isVatEnabled() {
        return this.vatSum != null;
    }

    /**
     * True when the receipt carries taxes.
     */
    public boolean isTaxEnabled() {
        return this.taxes != null && !this.taxes.isEmpty();
    }

    /**
     * Sets the label of the document type, as shown for the receipt.
     */
    public void setTypeLabel(String label) {
        this.docType.setLabel(label);
    }

    public ApiResult getKkmInfo() {
        return this.kkmInfo;
    }

    public boolean isProductsEmpty() {
        ArrayList products = this.products;
        return products == null || products.isEmpty();
    }

    public void setPaidSum(Double d) {
        this.paidSum = d;
    }

    public ArrayList<SaleItem> getProductsCopy() {
        // The list is new, but the SaleItem objects in it are the receipt's own, so changes to
        // them reach the receipt.
        return this.products != null ? new ArrayList<>(this.products) : new ArrayList<>();
    }

    public boolean isMovement() {
        return this.docType.getType() == OperationType2.MOVEMENT;
    }

    public void setTaxTotal(Double d) {
        this.taxTotal = d;
    }

    public String getMeta() {
        return this.meta;
    }

    public boolean isChangeOut() {
        return this.docType.getType() == OperationType2.CHANGE && TextUtils.equals(this.subType, "out");
    }

    public void setTaxType(InclusionMode taxesType) {
        // Stores a new InclusionMode built from the argument, so later changes to the caller's
        // object do not reach the receipt.
        this.taxType = new InclusionMode(taxesType);
    }

    public String getNumber() {
        return this.number;
    }

    public boolean isPaid() {
        return this.paid;
    }

    public void setTaxes(List arrayList) {
        this.taxes = new ArrayList<>(arrayList);
    }

    public String getPayType() {
        return this.payType;
    }

    public boolean isReturnSale() {
        return this.docType.getType() == OperationType2.RETURN_SALE;
    }

    public void setTarget(Counterparty counterparty) {
        this.target = counterparty;
    }

    public ArrayList getOrders() {
        return this.orders;
    }

    public boolean isSaleType() {
        return this.docType.getType() == OperationType2.SALE;
    }

    public void setDocType(OperationTypeInfo operationTypeInfo) {
        this.docType = new OperationTypeInfo(operationTypeInfo);
    }

    public String getPosCachePsp() {
        return this.posCachePsp;
    }

    public boolean isSended() {
        return this.sended;
    }

    public void setPaidAmount(Double d) {
        this.paidAmount = d;
    }

    public String getPosPayType() {
        return this.posPayType;
    }

    /**
     * Builds a summary object of the receipt with the flags passed in, separate from the document
     * JSON of toJson. Any exception stops filling and the object built so far is returned.
     */
    public JSONObject buildReceiptJson(boolean savePrint, boolean onlineKassa, long waiting, boolean docHold, String kktName, boolean freePrice) {
        JSONObject jSONObject = new JSONObject();
        try {
            // A change document whose sub type matches none of the four checks gets no "type" key.
            if (this.getDocType().getType() == OperationType2.CHANGE) {
                if (this.isEmptyChange()) {
                    jSONObject.put("type", "changes");
                }
                if (this.isInventoryChange()) {
                    jSONObject.put("type", "changes_inventory");
                }
                if (this.isChangeIn()) {
                    jSONObject.put("type", "changes_in");
                }
                if (this.isChangeOut()) {
                    jSONObject.put("type", "changes_out");
                }
            } else {
                jSONObject.put("type", this.getDocType().getKey());
            }
            jSONObject.put("sum", this.getSum());
            jSONObject.put("discount", this.getDiscountSum());
            ArrayList arrayList = this.products;
            // "lines" is the count of lines, not their content.
            jSONObject.put("lines", arrayList != null ? arrayList.size() : 0);
            jSONObject.put("status", this.isStatus());
            jSONObject.put("state", "\u0431\u0435\u0437 \u0441\u0442\u0430\u0442\u0443\u0441\u0430");
            jSONObject.put("barcodeScann", false);
            jSONObject.put("savePrint", savePrint);
            jSONObject.put("pastedExcel", false);
            jSONObject.put("waiting", waiting);
            jSONObject.put("dateChange", false);
            JSONArray jSONArray = new JSONArray();
            Set hashSet = new HashSet<>();
            // "content" lists each product type key once, in HashSet order.
            for (SaleItem saleItem : (ArrayList<SaleItem>) this.getProductsCopy()) {
                hashSet.add(saleItem.getProduct().getType().getKey());
            }
            for (String string2 : (Set<String>) hashSet) {
                jSONArray.put(string2);
            }
            jSONObject.put("content", jSONArray);
            jSONObject.put("onlineKassa", onlineKassa);
            // kktName is added only when it is non-empty.
            if (!TextUtils.isEmpty(kktName)) {
                jSONObject.put("kktName", kktName);
            }
            jSONObject.put("freePrice", freePrice);
            jSONObject.put("docHold", docHold);
            jSONObject.put("payment", this.getPosPayType());
            jSONObject.put("selectedSum", this.posSelectedSum);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return jSONObject;
    }

    public void setPaymentRef(String string) {
        this.paymentRef = string;
    }

    public ArrayList<Payment> getSplitPayments() {
        return this.splitPayments;
    }

    /**
     * Adds d to subtotal, sum and the total of the line with the largest total, so the lines stay
     * consistent with the receipt. Example: d = 0.01 with line totals 5.00 and 7.50 turns the
     * second into 7.51. With no lines only the receipt totals change.
     */
    public void adjustTotals(double d) {
        this.setSubtotal(Money.roundMoney(this.getSubtotal() + d));
        this.setSum(Money.roundMoney(this.getSum() + d));
        if (this.products.isEmpty()) {
            return;
        }
        SaleItem saleItem = null;
        for (SaleItem saleItem2 : (ArrayList<SaleItem>) this.products) {
            // Strict greater-than keeps the first of several lines with equal totals.
            if (saleItem == null || saleItem2.getTotal() > saleItem.getTotal()) {
                saleItem = saleItem2;
            }
        }
        if (saleItem != null) {
            saleItem.setTotal(Money.round(saleItem.getTotal() + d, 2));
        }
    }

    public void setUdsId(String string) {
        this.udsId = string;
    }

    /**
     * Returns the stored split payments when there are any; otherwise builds a new list, which is
     * not stored, with one payment per order: the absolute order sum, type 1 for cash orders and
     * type 2 for all others. Without orders the list is empty.
     */
    public ArrayList<Payment> getSplitPaymentsOrDefault() {
        ArrayList splitPayments = this.splitPayments;
        if (splitPayments != null && !splitPayments.isEmpty()) {
            return this.splitPayments;
        }
        ArrayList arrayList = new ArrayList<>();
        if (this.getOrders() != null && !this.getOrders().isEmpty()) {
            for (Document document : (ArrayList<Document>) this.getOrders()) {
                Payment payment = new Payment(Math.abs(document.getSum().doubleValue()));
                if (document.isCash()) {
                    payment.setTypePayment(1);
                } else {
                    payment.setTypePayment(2);
                }
                arrayList.add(payment);
            }
        }
        return arrayList;
    }

    public void setPosAccountId(String string) {
        this.posAccountId = string;
    }

    public void setPosCacheZposRrn(String string) {
        this.posCacheZposRrn = string;
    }

    public String getPrice() {
        return this.price;
    }

    public void setUserName(String string) {
        this.userName = string;
    }

    public void setPosCachePspRrn(Double d) {
        this.posCachePspRrn = d;
    }

    public double getQty() {
        return this.qty;
    }

    public void setSellerId(String string) {
        this.sellerId = string;
    }

    public void setPosCacheAmount(Double d) {
        this.posCacheAmount = d;
    }

    public String getReceiptUrl() {
        return this.receiptUrl;
    }

    public void setBonusDiscount(Double d) {
        AppLogger.logVerbose("TAF", "setBonusDiscount >> " + d);
        this.bonusDiscount = d;
    }

    public void setUuid(String string) {
        this.uuid = string;
    }

    public String getPosRegisterAccount() {
        return this.posRegisterAccount;
    }

    public void setBonusSpent(Double d) {
        this.bonusSpent = d;
    }

    public void setVatSum(Double d) {
        this.vatSum = d;
    }

    public String getRegisterNumber() {
        return this.registerNumber;
    }

    public void setBonusToApply(Double d, String string) {
        this.bonusToApplySum = d;
        this.bonusToApplyType = string;
    }

    public void setZposCati(String string) {
        this.zposCati = string;
    }

    public boolean isReturnBlocked() {
        return this.returnBlocked;
    }

    public void setCash(double d) {
        this.cash = Money.round(d, 2);
    }

    public void setZposRrn(String string) {
        this.zposRrn = string;
    }

    public String getReturnBasisDetails() {
        return this.returnBasisDetails;
    }

    public void setChange(double d) {
        this.change = Money.round(d, 2);
    }

    public Integer getPosSelectedSum() {
        return this.posSelectedSum;
    }

    public void setComment(String string) {
        this.comment = string;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getShift() {
        return this.shift;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Sets the receipt's discount percent on every line, then makes the rounded sum of line
     * discounts equal discountSum by adding the difference to the line with the largest total.
     * Expects discountPercent and discountSum to be set already, as applyDiscountPercentValue
     * does. Example: discountSum 1.00 over three lines that get 0.33 each sums to 0.99, so the
     * largest line gets 0.34.
     */
    public void applyDiscountPercentAll() {
        if (this.products.isEmpty()) {
            return;
        }
        double d = 0.0;
        SaleItem saleItem = null;
        for (SaleItem saleItem2 : (ArrayList<SaleItem>) this.products) {
            saleItem2.setDiscountPercent(this.discountPercent);
            d += saleItem2.getDiscountSum();
            if (saleItem == null || saleItem2.getTotal() > saleItem.getTotal()) {
                saleItem = saleItem2;
            }
        }
        // The sum is rounded before comparing so that floating noise alone does not trigger a
        // correction.
        double rounded = Money.round(d, 2);
        double discountSum = this.discountSum;
        // The largest line absorbs the rounding difference
        if (rounded != discountSum && saleItem != null) {
            double d2 = Money.round(discountSum - rounded, 2);
            saleItem.setDiscountSum(Money.round(saleItem.getDiscountSum() + d2, 2));
        }
    }

    public boolean isStatus() {
        return this.status;
    }

    /**
     * Caps the percent at 100, then derives discount and sum from the subtotal. Example: subtotal
     * 59.99 at 10% gives discount 6.00 (from 5.999) and sum 53.99 (from 53.991). Lines and bonus
     * discount are not touched.
     */
    public void applyDiscountPercentValue(double d) {
        double percent = this.discountPercent = Money.round(d > 100.0 ? 100.0 : d, 2);
        this.discountSum = Money.round(this.subtotal * percent / 100.0, 2);
        this.sum = Money.round(this.subtotal * (100.0 - this.discountPercent) / 100.0, 2);
    }

    /**
     * Does the same as applyDiscountPercentAll: sets the receipt percent on every line and moves
     * the rounding difference between the line discounts and discountSum onto the line with the
     * largest total.
     */
    public void applyDiscountPercentToProducts() {
        if (this.products.isEmpty()) {
            return;
        }
        double d = 0.0;
        SaleItem saleItem = null;
        for (SaleItem saleItem2 : (ArrayList<SaleItem>) this.products) {
            saleItem2.setDiscountPercent(this.discountPercent);
            d += saleItem2.getDiscountSum();
            if (saleItem == null || saleItem2.getTotal() > saleItem.getTotal()) {
                saleItem = saleItem2;
            }
        }
        double rounded = Money.round(d, 2);
        double discountSum = this.discountSum;
        // The largest line absorbs the rounding difference
        if (rounded != discountSum && saleItem != null) {
            double d2 = Money.round(discountSum - rounded, 2);
            saleItem.setDiscountSum(Money.round(saleItem.getDiscountSum() + d2, 2));
        }
    }

    public double getSubtotal() {
        return this.subtotal;
    }

    /**
     * Caps the discount at the subtotal, then derives percent and sum. Example: subtotal 80 with
     * 100 requested gives discount 80, 100.00% and sum 0. A zero subtotal gives percent 0 instead
     * of dividing.
     */
    public void applyDiscountSum(double d) {
        double subtotal = this.subtotal;
        double discount = this.discountSum = Money.round(d > subtotal ? subtotal : d, 2);
        double subtotal1 = this.subtotal;
        this.discountPercent = Money.round(subtotal1 != 0.0 ? discount * 100.0 / subtotal1 : 0.0, 2);
        this.sum = Money.round(this.subtotal - this.discountSum, 2);
    }

    public void recalculate() {
        // A copy of the list is passed, but the lines are shared, so their taxes, commission and
        // VAT are rewritten in place.
        this.recalcTotals(this.getProductsCopy());
    }

    public String getSubType() {
        return this.subType;
    }

    public void setRegisterName(String string) {
        this.registerName = string;
    }

    public double getSum() {
        return this.sum;
    }

    public void setExtraSum(double extraSum) {
        this.extraSum = extraSum;
    }

    /**
     * Sums split payments that have an account name; getCashSplitSum sums the rest, so the two add
     * up to the split total.
     */
    public double getNonCashSplitSum() {
        ArrayList splitPayments = this.splitPayments;
        double d = 0.0;
        if (splitPayments != null && !splitPayments.isEmpty()) {
            for (Payment payment : (ArrayList<Payment>) this.splitPayments) {
                if (!TextUtils.isEmpty(payment.getAccountName())) {
                    d += payment.getSum();
                }
            }
        }
        return d;
    }

    public void setDocId(String string) {
        this.docId = string;
    }

    public JSONObject toJson() {
        // The request array for the orders is built from a copy of this receipt.
        return this.toJson(Document.buildRequestArray(new Receipt(this), true));
    }

    public double getCashSplitSum() {
        ArrayList splitPayments = this.splitPayments;
        double d = 0.0;
        if (splitPayments != null && !splitPayments.isEmpty()) {
            for (Payment payment : (ArrayList<Payment>) this.splitPayments) {
                if (TextUtils.isEmpty(payment.getAccountName())) {
                    d += payment.getSum();
                }
            }
        }
        return d;
    }

    public void setFiscal(boolean fiscal) {
        this.fiscal = fiscal;
    }

    /**
     * Uses the given documents' own JSON as the orders array instead of building it from this
     * receipt.
     */
    public JSONObject toJsonWithOrders(List documents) {
        JSONArray ordersArray = new JSONArray();
        for (Document document : (List<Document>) documents) {
            ordersArray.put(document.toJson());
        }
        return this.toJson(ordersArray);
    }

    public Double getPaidSum() {
        return this.paidSum;
    }

    public void setSource(Counterparty counterparty) {
        this.source = counterparty;
    }

    /**
     * Builds the document JSON with the given orders array. It returns null when the store id is
     * empty, when there are no lines, when both parties are null, or when a JSON error occurs. The
     * receipt's subtotal, discount, percent, quantity and sum are rounded in place as a side
     * effect.
     */
    public JSONObject toJson(JSONArray ordersArray) {
        JSONObject object = new JSONObject();
        List list = this.getProductsCopy();
        // Store the document belongs to and the sign of its quantities
        int sign = -1;
        String storeId;
        switch (this.docType.getType()) {
            case SALE:
            case RETURN_PURCHASE:
                storeId = this.source.getId();
                break;
            case MOVEMENT:
                storeId = this.target.getId();
                break;
            case CHANGE:
                storeId = this.source.getId();
                sign = 1;
                break;
            case PURCHASE:
            case RETURN_SALE:
                storeId = this.target.getId();
                sign = 1;
                break;
            default:
                AppLogger.logInfoMessage("default: " + this.docType.getType());
                storeId = "";
                sign = 1;
                break;
        }
        // The check runs before any JSON is built, so an unknown type or an empty receipt yields
        // null.
        if (TextUtils.isEmpty(storeId) || list.isEmpty()) {
            return null;
        }
        try {
            JSONArray productsArray = new JSONArray();
            for (Object item : list) {
                SaleItem saleItem = (SaleItem) item;
                if (saleItem == null) {
                    continue;
                }
                Product product = saleItem.getProduct();
                JSONObject lineObj = new JSONObject();
                lineObj.put("_id", product.getId());
                lineObj.put("qty", Double.parseDouble(Money.format(sign * saleItem.getQuantity(), 3)));
                lineObj.put("price", Double.parseDouble(Money.format(saleItem.getPrice(), 2)));
                lineObj.put("sub", Double.parseDouble(Money.format(saleItem.getSubtotal(), 2)));
                lineObj.put("discount_sum", Double.parseDouble(Money.format(saleItem.getDiscountSum(), 2)));
                lineObj.put("discount_percent", Double.parseDouble(Money.format(saleItem.getDiscountPercent(), 2)));
                lineObj.put("sum", Double.parseDouble(Money.format(saleItem.getPayable(), 2)));
                lineObj.put("vat", product.getVat() == null ? JSONObject.NULL : product.getVat());
                if (saleItem.getBonusSpent() != null) {
                    lineObj.put("bonus_spent", saleItem.getBonusSpent());
                    lineObj.put("bonus_discount", saleItem.getBonusDiscount());
                    lineObj.put("bonus_cashback", saleItem.getBonusCashback());
                }
                // VAT, tax-free flag, tax total and per-line taxes are written only for sales and
                // sale returns.
                if (this.isSaleType() || this.isReturnSale()) {
                    lineObj.put("vat_sum", saleItem.getVat() == null ? JSONObject.NULL : (Object) Double.parseDouble(Money.format(saleItem.getVat(), 2)));
                    lineObj.put("tax_free", saleItem.getProduct().isTaxFree());
                    lineObj.put("tax_total", saleItem.getCommission());
                    JSONArray lineTaxesArray = new JSONArray();
                    for (Object tax : saleItem.getTaxes()) {
                        lineTaxesArray.put(((Tax2) tax).toJson());
                    }
                    lineObj.put("taxes", lineTaxesArray);
                }
                JSONObject pricesObj = new JSONObject();
                pricesObj.put("cost", product.getCost());
                pricesObj.put("purchase", product.getPurchasePrice());
                pricesObj.put("price", product.getPrice());
                lineObj.put("prices", pricesObj);
                JSONObject productObj = new JSONObject();
                productObj.put("name", product.getName());
                productObj.put("sku", product.getSku());
                productObj.put("barcode", product.getBarcode());
                productObj.put("code", product.getCode());
                // A marking code goes both into the product object as "mark" and onto the line as
                // "marking_code".
                if (!TextUtils.isEmpty(saleItem.getMarkingCode())) {
                    productObj.put("mark", saleItem.getMarkingCode());
                    lineObj.put("marking_code", saleItem.getMarkingCode());
                }
                if (!TextUtils.isEmpty(saleItem.getMarkReq())) {
                    productObj.put("mark_req", saleItem.getMarkReq());
                }
                if (!TextUtils.isEmpty(product.getUaMarkingType())) {
                    productObj.put("uktzed", product.getUaMarkingType());
                }
                // The id is parsed from its text form with 0 as fallback; a zero or unparsable id
                // leaves "ua_enterprise_id" out.
                long enterpriseId = Money.parseLong(String.valueOf(product.getEnterpriseId()), 0L);
                if (enterpriseId != 0L) {
                    productObj.put("ua_enterprise_id", Long.valueOf(enterpriseId));
                }
                productObj.put("unit", product.getUnit());
                JSONObject groupObj = new JSONObject();
                JSONArray propsArray = new JSONArray();
                for (Object propertyObj : product.getProperties().keySet()) {
                    String propertyKey = (String) propertyObj;
                    JSONObject propObj = new JSONObject();
                    propObj.put("key", propertyKey);
                    propObj.put("value", Money.stringOf((CharSequence) product.getProperties().get(propertyKey)));
                    propsArray.put(propObj);
                }
                groupObj.put("property", propsArray);
                groupObj.put("_id", product.getGroupId());
                groupObj.put("name", product.getGroupName());
                productObj.put("group", new JSONObject(groupObj.toString()));
                JSONArray categoriesArray = new JSONArray();
                for (Object categoryName : product.getCategories()) {
                    categoriesArray.put((String) categoryName);
                }
                productObj.put("categories", categoriesArray);
                productObj.put("type", product.getType().getKind());
                productObj.put("container", product.getSetItemsJson());
                lineObj.put("uuid", saleItem.getUuid());
                // The component lines are added to the array before the set line itself, and
                // "container_count" records how many were added.
                if (product.getType().getKind() == ProductKind.SET) {
                    // Set components are written as separate lines before the set itself
                    JSONArray setLines = this.buildLinesJson(saleItem, sign, product.getId());
                    int length = setLines.length();
                    int containerCount = 0;
                    for (int j = 0; j < length; j++) {
                        JSONObject setLineObj = setLines.optJSONObject(j);
                        if (setLineObj != null) {
                            productsArray.put(setLineObj);
                            containerCount++;
                        }
                    }
                    productObj.put("container_count", containerCount);
                }
                lineObj.put("product", productObj);
                productsArray.put(lineObj);
            }
            this.subtotal = Money.round(this.subtotal, 2);
            this.discountSum = Money.round(this.discountSum, 2);
            this.qty = Money.round(this.qty, 3);
            double subtotal = this.subtotal;
            // Percent is recomputed from the rounded values only when the subtotal is non-zero;
            // otherwise the old percent stays.
            if (subtotal != 0.0) {
                this.discountPercent = Money.round(this.discountSum * 100.0 / subtotal, 2);
            }
            this.sum = Money.round(this.sum, 2);
            if (this.source != null) {
                JSONObject fromObj = new JSONObject();
                fromObj.put("_id", this.source.getId());
                fromObj.put("name", this.source.getName());
                fromObj.put("type", this.source.getPartyType().getKey());
                object.put("from", fromObj);
            }
            if (this.target != null) {
                JSONObject toObj = new JSONObject();
                toObj.put("_id", this.target.getId());
                toObj.put("name", this.target.getName());
                toObj.put("type", this.target.getPartyType().getKey());
                object.put("to", toObj);
            }
            // Both parties are checked only after the lines are built, so those lines are thrown
            // away in that case.
            if (this.source == null && this.target == null) {
                return null;
            }
            object.put("_register", this.registerNumber);
            object.put("_shift", this.shift);
            object.put("seller", this.getSellerId());
            object.put("type", this.getDocType().getKey());
            if (this.isReturnSale()) {
                object.put("sale_doc_id", this.saleDocId);
            }
            object.put("store", storeId);
            object.put("products", productsArray);
            object.put("status", this.status);
            object.put("sub", this.subtotal);
            object.put("discount_sum", this.discountSum);
            object.put("discount_percent", this.discountPercent);
            object.put("sum", this.sum);
            // Meta is sent as a parsed object; text that does not parse as a JSON object is left
            // out.
            if (!TextUtils.isEmpty(this.getMeta())) {
                try {
                    object.put("meta", new JSONObject(this.getMeta()));
                } catch (JSONException ignored) {
                    // meta that is not a JSON object is left out
                }
            }
            object.put("ReturnBasisDetails", this.getReturnBasisDetails());
            // Flips the in-memory positive quantity back to the stored sign, matching the per-line
            // "qty".
            object.put("qty", sign * this.qty);
            object.put("date", this.date);
            object.put("comment", this.comment);
            object.put("currency", LibUtils.getCurrency());
            object.put("cash", this.cash);
            object.put("change", this.change);
            object.put("uds_id", this.udsId);
            if (this.isSaleType()) {
                object.put("return_available", this.returnBlocked);
            }
            if (!TextUtils.isEmpty(this.number)) {
                object.put("number", this.number);
            }
            if (!TextUtils.isEmpty(this.getUuid())) {
                object.put("uuid", this.getUuid());
            }
            object.put("sub_type", this.subType);
            object.put("price", this.price);
            if (this.isSaleType() || this.isReturnSale()) {
                object.put("vat_sum",
                        this.getVatSum() != null
                        ? Double.valueOf(Double.parseDouble(Money.format(this.getVatSum().doubleValue(), 2)))
                        : JSONObject.NULL);
                object.put("tax_type", this.getTaxesType() != null ? this.getTaxesType().getKey() : "include");
                object.put("tax_total", this.getTaxTotal());
                JSONArray taxesArray = new JSONArray();
                for (Tax2 tax : (ArrayList<Tax2>) this.getTaxes()) {
                    taxesArray.put(tax.toJson());
                }
                object.put("taxes", taxesArray);
            }
            object.put("doc_id", this.getDocId());
            object.put("orders", ordersArray);
            if (this.getKkmInfo() != null) {
                object.put("kkminfo", this.getKkmInfo().toJson());
            }
            object.put("fiscal", this.isFiscal());
            object.put("receipt_url", this.getReceiptUrl());
            object.put("bonus_spent", this.getBonusSpent());
            object.put("bonus_discount", this.getBonusDiscount());
            if (this.bonusToApplySum != null) {
                JSONObject bonusToApplyObj = new JSONObject();
                bonusToApplyObj.put("sum", this.bonusToApplySum);
                String bonusToApplyType = this.bonusToApplyType;
                bonusToApplyObj.put("type", bonusToApplyType == null ? "bonus" : bonusToApplyType);
                object.put("bonusToApply", bonusToApplyObj);
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Double getTaxTotal() {
        return this.taxTotal;
    }

    public void setKkmInfo(ApiResult apiResult) {
        this.kkmInfo = apiResult;
    }

    /**
     * Builds a flat export object with one receipt, its lines and its payments. Payments come from
     * the orders when there are any, else from the split payments, else a single payment based on
     * posAccountId. Any JSON error gives an empty object.
     */
    public JSONObject toExportJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("merchId", LibUtils.getClientIdValue());
            JSONArray receiptsArray = new JSONArray();
            JSONObject receiptObj = new JSONObject();
            receiptObj.put("id", this.getUuid());
            receiptObj.put("parentDocId", "");
            receiptObj.put("isReturn", this.isReturnSale());
            receiptObj.put("authorLocalId", this.getSellerId());
            receiptObj.put("docNum", this.getName() + " " + this.getNumber());
            // date is in seconds, so it is scaled to milliseconds for formatting.
            receiptObj.put("docDT", DateUtils.formatDateTime(this.getDate() * 1000L));
            receiptObj.put("discountSumHand", this.getDiscountSum());
            receiptObj.put("discountSumAuto", 0);
            receiptObj.put("bonusSumAuto", 0);
            receiptObj.put("sumRound", 0);
            receiptObj.put("sumDoc", this.getSum());
            receiptObj.put("sumWithoutDiscount", this.getSubtotal());
            receiptObj.put("comment", this.getComment());
            // Sales take the shop from the source, all other types from the target.
            receiptObj.put("shopId", (this.isSaleType() ? this.source : this.target).getId());
            receiptObj.put("isNeedFiscal", false);
            receiptObj.put("isFiscal", false);
            receiptObj.put("fiscalNumber", "");
            receiptObj.put("qr", "");
            JSONArray productsArray = new JSONArray();
            for (SaleItem saleItem : (ArrayList<SaleItem>) this.products) {
                if (saleItem == null) {
                    continue;
                }
                Product product = saleItem.getProduct();
                JSONObject productObj = new JSONObject();
                productObj.put("productId", product.getId());
                productObj.put("captInv", product.getName());
                productObj.put("quantity", Double.parseDouble(Money.format(saleItem.getQuantity(), 3)));
                productObj.put("price", Double.parseDouble(Money.format(saleItem.getPrice(), 2)));
                productObj.put("sumWithoutDiscount", Double.parseDouble(Money.format(saleItem.getSubtotal(), 2)));
                productObj.put("discountSumHand", Double.parseDouble(Money.format(saleItem.getDiscountSum(), 2)));
                productObj.put("discountSumAuto", 0);
                productObj.put("bonusSumAuto", 0);
                productObj.put("sumRound", 0);
                productObj.put("discount", Double.parseDouble(Money.format(saleItem.getDiscountSum(), 2)));
                productObj.put("rowSum", Double.parseDouble(Money.format(saleItem.getPayable(), 2)));
                // Several barcodes in one string are split on dashes, plus signs, commas, dots,
                // colons, semicolons, asterisks, underscores and whitespace; an empty barcode
                // gives one empty element.
                String[] barcodes = product.getBarcode().split("[-+,.:;*_\\s]");
                JSONArray barcodesArray = new JSONArray();
                for (String barcode : barcodes) {
                    barcodesArray.put(barcode);
                }
                productObj.put("barcodes", barcodesArray);
                productsArray.put(productObj);
            }
            receiptObj.put("products", productsArray);
            JSONArray paysArray = new JSONArray();
            ArrayList orders = this.orders;
            if (orders != null && !orders.isEmpty()) {
                for (Document document : (ArrayList<Document>) this.orders) {
                    JSONObject payObj = new JSONObject();
                    // A cash order reports the receipt's cash and change as paid and returned,
                    // with the order's absolute sum as the amount due; non-cash orders report
                    // their sum for both and no change.
                    if (document.isCash()) {
                        payObj.put("PayTypeId", 0);
                        payObj.put("sumPay", Money.round(Math.abs(this.getCash()), 2));
                        payObj.put("sumCalc", Money.round(Math.abs(document.getSum().doubleValue()), 2));
                        payObj.put("sumChange", Money.round(Math.abs(this.getChange()), 2));
                    } else {
                        payObj.put("PayTypeId", 1);
                        payObj.put("sumPay", Money.round(Math.abs(document.getSum().doubleValue()), 2));
                        payObj.put("sumCalc", Money.round(Math.abs(document.getSum().doubleValue()), 2));
                        payObj.put("sumChange", 0);
                    }
                    paysArray.put(payObj);
                }
            } else if (this.getSplitPayments() != null && !this.getSplitPayments().isEmpty()) {
                for (Payment payment : (ArrayList<Payment>) this.getSplitPayments()) {
                    JSONObject payObj = new JSONObject();
                    payObj.put("PayTypeId", !TextUtils.isEmpty(payment.getAccountName()) ? 1 : 0);
                    payObj.put("sumPay", Money.round(payment.getSum(), 2));
                    payObj.put("sumCalc", Money.round(payment.getSum(), 2));
                    payObj.put("sumChange", 0);
                    paysArray.put(payObj);
                }
            } else {
                JSONObject payObj = new JSONObject();
                // Without orders or split payments, an empty POS account means cash with the
                // receipt's cash and change; any account means non-cash for the full sum.
                if (TextUtils.isEmpty(this.getPosAccountId())) {
                    payObj.put("PayTypeId", 0);
                    payObj.put("sumPay", Money.round(Math.abs(this.getCash()), 2));
                    payObj.put("sumCalc", Money.round(Math.abs(this.getSum()), 2));
                    payObj.put("sumChange", Money.round(Math.abs(this.getChange()), 2));
                } else {
                    payObj.put("PayTypeId", 1);
                    payObj.put("sumPay", Money.round(Math.abs(this.getSum()), 2));
                    payObj.put("sumCalc", Money.round(Math.abs(this.getSum()), 2));
                    payObj.put("sumChange", 0);
                }
                paysArray.put(payObj);
            }
            receiptObj.put("pays", paysArray);
            receiptsArray.put(receiptObj);
            object.put("receipts", receiptsArray);
        } catch (JSONException e) {
            object = new JSONObject();
        }
        return object;
    }

    public InclusionMode getTaxesType() {
        return this.taxType;
    }

    public void setProducts(List list) {
        this.products = new ArrayList<>(list);
    }

    /**
     * Adds the cache-only keys (id, sent flag, user info, POS cache fields, split payments,
     * payments) on top of toJson's output and returns the text. When toJson returns null the
     * result is an empty string. Each put has its own try so one failure does not stop the others.
     */
    public String toCacheString() {
        JSONObject object = this.toJson();
        String empty = "";
        if (object != null) {
            List list = this.getProductsCopy();
            if (!TextUtils.isEmpty(this.id)) {
                try {
                    object.put("_id", this.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                object.put("sended", this.sended);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("type", this.docType.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject infoObj = new JSONObject();
            JSONObject userObj = new JSONObject();
            try {
                userObj.put("name", this.userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                userObj.put("_id", this.sellerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                infoObj.put("user", userObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("info", infoObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("pos_cache_account_id", this.posAccountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("pos_cache_register_account", this.posRegisterAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("pos_cache_zpos_rrn", this.zposRrn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("pos_cache_zpos_cati", this.zposCati);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (this.isSaleType()) {
                try {
                    object.put("return_blocked", this.returnBlocked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                object.put("pos_cache_psp_rrn", this.posCachePsp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each JSON line, set component lines included, gets qty_before and qty_after from the
            // first top-level line with the same product id. Lines with an empty id or no match
            // are left unchanged.
            JSONArray productsArray = object.optJSONArray("products");
            if (productsArray != null) {
                int length = productsArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject lineObj = productsArray.optJSONObject(i);
                    if (lineObj == null) {
                        continue;
                    }
                    String productId = lineObj.optString("_id", "");
                    if (productId.isEmpty()) {
                        continue;
                    }
                    SaleItem match = null;
                    for (Object item : list) {
                        SaleItem saleItem = (SaleItem) item;
                        if (TextUtils.equals(saleItem.getProduct().getId(), productId)) {
                            match = saleItem;
                            break;
                        }
                    }
                    if (match == null) {
                        continue;
                    }
                    try {
                        lineObj.put("qty_before", match.getQtyBefore());
                        lineObj.put("qty_after", match.getQtyAfter());
                        productsArray.put(i, lineObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Split payments are written only when there are any; fromJson reads them back from
            // this key.
            ArrayList splitPayments = this.splitPayments;
            if (splitPayments != null && !splitPayments.isEmpty()) {
                try {
                    JSONArray splitArray = new JSONArray();
                    for (Payment payment : (ArrayList<Payment>) this.splitPayments) {
                        splitArray.put(payment.toJson());
                    }
                    object.put("pos_cache_split_payments", splitArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                object.put("pos_cache_payment", this.getPosPayType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("pos_cache_selected_sum", this.posSelectedSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("fiscal", this.isFiscal());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                object.put("receipt_url", this.getReceiptUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject paymentsObj = new JSONObject();
                paymentsObj.put("orders_sum", this.getPaidSum());
                paymentsObj.put("paid", this.isPaid());
                object.put("payments", paymentsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object != null ? object.toString() : empty;
    }

    public ArrayList<Tax2> getTaxes() {
        return this.taxes;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * Splits the bonus totals over the lines in proportion to each line's total, then gives each
     * rounding remainder to the line with the largest total. Example: 10.00 spent over three lines
     * of equal total gives 3.33 each, 9.99 assigned, so the first of the largest lines ends with
     * 3.34. Nothing happens when there are no lines or the line totals sum to zero or less.
     */
    public void distributeBonuses(double spentTotal, double discountTotal, double cashbackTotal) {
        if (this.products.isEmpty()) {
            return;
        }
        double spentAssigned = 0.0;
        SaleItem largest = null;
        double total = 0.0;
        for (SaleItem saleItem : (ArrayList<SaleItem>) this.products) {
            if (saleItem == null) {
                continue;
            }
            total += saleItem.getTotal();
            // Only a strictly larger total replaces the current largest, so ties keep the first
            // such line.
            if (largest != null && !(saleItem.getTotal() > largest.getTotal())) {
                continue;
            }
            largest = saleItem;
        }
        if (!(total <= 0.0) && largest != null) {
            double discountAssigned = 0.0;
            double cashbackAssigned = 0.0;
            for (SaleItem saleItem : (ArrayList<SaleItem>) this.products) {
                if (saleItem == null) {
                    continue;
                }
                double share = saleItem.getTotal() / total;
                double spent = Money.round(spentTotal * share, 2);
                double discount = Money.round(discountTotal * share, 2);
                double cashback = Money.round(share * cashbackTotal, 2);
                saleItem.setBonuses(spent, discount, cashback);
                spentAssigned += spent;
                discountAssigned += discount;
                cashbackAssigned += cashback;
            }
            // The largest line absorbs the rounding remainders
            largest.setBonuses(Money.round(largest.getBonusSpent() + (spentTotal - spentAssigned), 2),
                    Money.round(largest.getBonusDiscount() + (discountTotal - discountAssigned), 2),
                    Money.round(largest.getBonusCashback() + (cashbackTotal - cashbackAssigned), 2));
        }
    }

    public Counterparty getTarget() {
        return this.target;
    }

    public void setNumber(String string) {
        this.number = string;
    }

    public String getPosAccountId() {
        return this.posAccountId;
    }

    /**
     * Includes the bonus discount and is capped at 100. Example: subtotal 50 with discount 5 and
     * bonus discount 10 gives 15 × 100 / 50 = 30.00%. A zero subtotal gives 0.
     */
    public double getTotalDiscountPercent() {
        if (this.subtotal == 0.0) {
            return 0.0;
        }
        double percent = Money.round(this.getTotalDiscountSum() * 100.0 / this.subtotal, 2);
        return !(percent > 100.0) ? percent : 100.0;
    }

    public void setPayType(String string) {
        this.payType = string;
    }

    public double getTotalDiscountSum() {
        // Manual discount plus bonus discount, never above the subtotal.
        double total = Money.round(this.discountSum + this.getBonusDiscount(), 2);
        double subtotal = this.subtotal;
        return total > subtotal ? subtotal : total;
    }

    public void setOrders(List list) {
        // A null list becomes an empty list, so orders is never null after this call.
        this.orders = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public String getUserName() {
        return TextUtils.isEmpty(this.userName) ? "" : this.userName;
    }

    public OperationTypeInfo getDocType() {
        return this.docType;
    }

    public void setPosCachePsp(String string) {
        this.posCachePsp = string;
    }

    public String getSellerId() {
        return this.sellerId;
    }

    public Double getPaidAmount() {
        return this.paidAmount;
    }

    public void setPaid(boolean bl) {
        this.paid = bl;
    }

    public Double getBonusDiscount() {
        // Null reads as 0.0, which keeps the arithmetic in recalcTotals and getTotalDiscountSum
        // free of null checks.
        Double bonusDiscount = this.bonusDiscount;
        return bonusDiscount != null ? bonusDiscount.doubleValue() : 0.0;
    }

    public String getPaymentRef() {
        return this.paymentRef;
    }

    public void setPosPayType(String string) {
        this.posPayType = string;
    }

    public Double getBonusSpent() {
        return this.bonusSpent;
    }

    // A receipt that carries a UDS payment (total, cash, points and the customer's phone, card
    // code or UDS id) goes to the loyalty service before it is saved.
    public boolean isOnlineAllowed() {
        return this.isPosCacheComplete();
    }

    public String getUdsId() {
        return this.udsId;
    }

    public void setSplitPayments(ArrayList arrayList) {
        this.splitPayments = arrayList;
    }

    /**
     * Sums the non-cash return orders; getReturnedCashSum sums the cash ones. Both are 0 when the
     * receipt has no return orders.
     */
    public double getReturnedNonCashSum() {
        ArrayList returnOrders = this.returnOrders;
        double d = 0.0;
        if (returnOrders != null && !returnOrders.isEmpty()) {
            for (OrderReturn orderReturn : (ArrayList<OrderReturn>) this.returnOrders) {
                if (!orderReturn.isCash()) {
                    d += orderReturn.getSum();
                }
            }
        }
        return d;
    }

    public String getPosCacheZposRrn() {
        return this.posCacheZposRrn;
    }

    public void setPrice(String string) {
        this.price = string;
    }

    public double getCash() {
        return this.cash;
    }

    public Double getPosCachePspRrn() {
        return this.posCachePspRrn;
    }

    public void setQty(double d) {
        this.qty = Money.round(d, 3);
    }

    public double getReturnedCashSum() {
        ArrayList returnOrders = this.returnOrders;
        double d = 0.0;
        if (returnOrders != null && !returnOrders.isEmpty()) {
            for (OrderReturn orderReturn : (ArrayList<OrderReturn>) this.returnOrders) {
                if (orderReturn.isCash()) {
                    d += orderReturn.getSum();
                }
            }
        }
        return d;
    }

    public Double getPosCacheAmount() {
        return this.posCacheAmount;
    }

    public void setReceiptUrl(String string) {
        this.receiptUrl = string;
    }

    public double getChange() {
        return this.change;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setPosRegisterAccount(String string) {
        this.posRegisterAccount = string;
    }

    public String getComment() {
        return this.comment;
    }

    public Double getVatSum() {
        return this.vatSum;
    }

    public void setRegisterNumber(String string) {
        this.registerNumber = string;
    }

    public Receipt(OperationTypeInfo operationTypeInfo) {
        this("", operationTypeInfo.getLabel(), operationTypeInfo);
    }

    public Receipt(String id, OperationTypeInfo operationTypeInfo) {
        this(id, operationTypeInfo.getLabel(), operationTypeInfo);
    }

    public Receipt(String id, String name, OperationTypeInfo operationTypeInfo) {
        // Defaults for a new document: random uuid, empty number, empty source and target, current
        // time in seconds, zero totals, status true, unsent, empty lists, paid true with paidSum
        // 0, tax mode from LibUtils.getTaxesType, and null for the nullable POS and bonus fields.
        // The values are positional and must line up with the long constructor's parameter order.
        this(id, name, UUID.randomUUID().toString(), operationTypeInfo, "", new Counterparty(), new Counterparty(), 0.0, new ArrayList(), DateUtils.getNowSeconds(), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, true, false, "", "", "", false, "", 0.0, "", new ArrayList(), "", "", "", "", "", null, "", null, null, null, null, null, null, null, null, null, null, null, null, null, false, "", null, null, new InclusionMode(LibUtils.getTaxesType()), 0.0, new ArrayList(), true, 0.0, 0.0, 0.0, false, null, "");
    }

    public Receipt(String id, String name, String uuid, OperationTypeInfo docType, String number, Counterparty source,
            Counterparty target, double sum, ArrayList products, long date, double subtotal, double discountSum,
            double discountPercent, double qty, double cash, double change, int state, boolean status, boolean deleted,
            String sellerId, String userName, String comment, boolean sended, String posAccountId, double extraSum,
            String registerName, ArrayList splitPayments, String subType, String price, String registerNumber,
            String shift, String posRegisterAccount, Double vatSum, String posPayType, Integer posSelectedSum,
            ApiResult kkmInfo, String udsId, Double posCacheAmount, Double paidAmount, Double posCachePspRrn,
            String posCacheZposRrn, String paymentRef, String payType, List orders, String docId, String zposRrn,
            String zposCati, boolean fiscal, String receiptUrl, String posCachePsp, String meta, InclusionMode taxType,
            Double taxTotal, ArrayList taxes, boolean paid, double paidSum, Double bonusSpent, Double bonusDiscount,
            boolean returnBlocked, ArrayList returnOrders, String returnBasisDetails) {
        // Counterparties are copied by their concrete type, so a Store or Client stays a Store or
        // Client. Money values are rounded to 2 decimals and quantity to 3. Products, split
        // payments, orders and taxes are stored as new lists, while returnOrders is kept by
        // reference. Given null, orders becomes an empty list, and splitPayments, products and
        // taxes must not be null.
        super(id, name);
        this.docType = new OperationTypeInfo(docType);
        this.number = number;
        this.uuid = uuid;
        if (source instanceof Store) {
            this.source = new Store((Store) source);
        } else if (source instanceof Client) {
            this.source = new Client((Client) source);
        } else {
            this.source = new Counterparty(source);
        }
        if (target instanceof Client) {
            this.target = new Client((Client) target);
        } else if (target instanceof Store) {
            this.target = new Store((Store) target);
        } else {
            this.target = new Counterparty(target);
        }
        this.subtotal = Money.round(subtotal, 2);
        this.discountSum = Money.round(discountSum, 2);
        this.discountPercent = Money.round(discountPercent, 2);
        this.sum = Money.round(sum, 2);
        this.qty = Money.round(qty, 3);
        this.cash = Money.round(cash, 2);
        this.change = Money.round(change, 2);
        this.products = new ArrayList<>(products);
        this.date = date;
        this.state = state;
        this.status = status;
        this.deleted = deleted;
        this.sellerId = sellerId;
        this.userName = userName;
        this.comment = comment;
        this.sended = sended;
        this.posAccountId = posAccountId;
        this.extraSum = extraSum;
        this.registerName = registerName;
        this.splitPayments = new ArrayList<>(splitPayments);
        this.subType = subType;
        this.price = price;
        this.registerNumber = registerNumber;
        this.shift = shift;
        this.posRegisterAccount = posRegisterAccount;
        this.vatSum = vatSum;
        this.posPayType = posPayType;
        this.posSelectedSum = posSelectedSum;
        this.kkmInfo = kkmInfo;
        this.udsId = udsId;
        this.posCacheAmount = posCacheAmount;
        this.paidAmount = paidAmount;
        this.posCachePspRrn = posCachePspRrn;
        this.posCacheZposRrn = posCacheZposRrn;
        this.paymentRef = paymentRef;
        this.payType = payType;
        this.orders = orders != null ? new ArrayList<>(orders) : new ArrayList<>();
        this.docId = docId;
        this.zposRrn = zposRrn;
        this.zposCati = zposCati;
        this.fiscal = fiscal;
        this.receiptUrl = receiptUrl;
        this.posCachePsp = posCachePsp;
        this.meta = meta;
        this.taxType = new InclusionMode(taxType);
        this.taxTotal = taxTotal;
        this.taxes = new ArrayList<>(taxes);
        this.paid = paid;
        this.paidSum = paidSum;
        this.bonusSpent = bonusSpent;
        this.bonusDiscount = bonusDiscount;
        this.returnBlocked = returnBlocked;
        this.returnOrders = returnOrders;
        this.returnBasisDetails = returnBasisDetails;
    }

    public Receipt(Receipt receipt) {
        // Copies every field through the long constructor, then the four fields that constructor
        // does not take. paidSum is unboxed, so it must not be null here.
        this(receipt.id, receipt.name, receipt.uuid, receipt.docType, receipt.number, receipt.source, receipt.target, receipt.sum, receipt.products, receipt.date, receipt.subtotal, receipt.discountSum, receipt.discountPercent, receipt.qty, receipt.cash, receipt.change, receipt.state, receipt.status, receipt.deleted, receipt.sellerId, receipt.userName, receipt.comment, receipt.sended, receipt.posAccountId, receipt.extraSum, receipt.registerName, receipt.splitPayments, receipt.subType, receipt.price, receipt.registerNumber, receipt.shift, receipt.posRegisterAccount, receipt.vatSum, receipt.posPayType, receipt.posSelectedSum, receipt.kkmInfo, receipt.udsId, receipt.posCacheAmount, receipt.paidAmount, receipt.posCachePspRrn, receipt.posCacheZposRrn, receipt.paymentRef, receipt.payType, receipt.orders, receipt.docId, receipt.zposRrn, receipt.zposCati, receipt.fiscal, receipt.receiptUrl, receipt.posCachePsp, receipt.meta, receipt.taxType, receipt.taxTotal, receipt.taxes, receipt.paid, receipt.paidSum.doubleValue(), receipt.bonusSpent, receipt.bonusDiscount, receipt.returnBlocked, receipt.returnOrders, receipt.returnBasisDetails);
        this.bonusToApplySum = receipt.bonusToApplySum;
        this.bonusToApplyType = receipt.bonusToApplyType;
        this.discountType = receipt.discountType;
        this.headerText = receipt.headerText;
        this.footerText = receipt.footerText;
    }

    /** Where the receipt-wide discount percent comes from ("client", "document" ...). */
    protected String discountType = "";
    protected String headerText = "";
    protected String footerText = "";

    public double getDiscountPercent() {
        return this.discountPercent;
    }

    public String getDiscountType() {
        return this.discountType;
    }

    public void setDiscountType(String discountType) {
        // Null is stored as an empty string, so getDiscountType never returns null.
        this.discountType = discountType != null ? discountType : "";
    }

    /** The fiscal register's answer for this receipt, kept as text. */
    public String getFiscalData() {
        return this.extraRef;
    }

    public void setFiscalData(String fiscalData) {
        this.extraRef = fiscalData;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public Double getPayableSubtotal() {
        return this.payableSubtotal;
    }

    public void setPayableSubtotal(Double d) {
        this.payableSubtotal = d;
        // Example: subtotal 100 and d = 30 give discount 30, 30.00% and sum 70; a d above the
        // subtotal is capped at it. Null only clears the field and leaves the totals unchanged.
        if (d != null) this.applyDiscountSum(d);
    }
}
