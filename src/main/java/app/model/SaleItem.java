/*
 * Holds one line of a sale: a product copy, price, quantity, discount, totals, VAT, bonus amounts,
 * marking code and taxes. The setters keep derived amounts consistent: subtotal is price ×
 * quantity rounded to cents, total is subtotal minus the discount sum, and VAT is treated as
 * included in the total, computed as total × rate / (rate + 100). A product VAT of null or −100
 * means no VAT and sets vat to null, which also keeps the divisor from reaching zero. fromJson
 * rebuilds both the product and the line from one sale item JSON object.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.ProductType;
import printer2.Money;

public class SaleItem implements Serializable {
    private double quantity;
    private double discountArticle;
    private double discountPercent;
    private double price;
    private Product product;
    /**
     * total is subtotal minus discountArticle, before bonusDiscount is taken off; getPayable
     * subtracts the bonus.
     */
    private double subtotal;
    private double total;
    private String parentId;
    private double qtyBefore;
    private double qtyAfter;
    /**
     * Fixed at construction; getSoldQuantity subtracts it from quantity.
     */
    private final double returnQty;
    private Double vat;
    private String markingCode;
    private String markReq;
    private Double commission;
    private Double bonusSpent;
    private Double bonusDiscount;
    private Double bonusCashback;
    private ArrayList taxes;
    protected String uuid;

    /**
     * Maps the product's marking-code label to a rule for trimming a scanned marking code; an
     * unmatched label gives Unknown, which keeps the code as scanned.
     */
    enum ExciseType {
        Alcohol("uz_alcohol"),
        Water("uz_water"),
        Tobacco("uz_tobacco"),
        Unknown("");
        
        String label;

        ExciseType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public static ExciseType fromLabel(String label) {
            for (ExciseType type : values()) {
                if (type.getLabel().equals(label)) {
                    return type;
                }
            }
            return Unknown;
        }

        /**
         * Drops the last 6 characters; a code shorter than 6 throws
         * StringIndexOutOfBoundsException.
         */
        public String stripAlcoholSuffix(String code) {
            return code.substring(0, code.length() - 6);
        }

        /**
         * Drops the last 6 characters; a code shorter than 6 throws
         * StringIndexOutOfBoundsException.
         */
        public String stripWaterSuffix(String code) {
            return code.substring(0, code.length() - 6);
        }

        /**
         * A 46-character code loses its last 21 characters and keeps 25; any other length loses 8,
         * so a 30-character code keeps 22 and one shorter than 8 throws
         * StringIndexOutOfBoundsException.
         */
        public String stripTobaccoSuffix(String code) {
            if (code.length() == 46) {
                return code.substring(0, code.length() - 21);
            }
            return code.substring(0, code.length() - 8);
        }
    }

    /**
     * Starts at quantity 1 with no discount, so subtotal and total equal the price. VAT is price ×
     * rate / (rate + 100) and is not rounded here: price 112 at rate 12 gives 112 × 12 / 112 = 12.
     */
    public SaleItem(Product iProduct) {
        this(iProduct, iProduct.getPrice(), 1.0d, iProduct.getPrice(), 0.0d, 0.0d, iProduct.getPrice(), "", 0.0d, 0.0d, 0.0d, iProduct.getVat() != null && iProduct.getVat().doubleValue() != -100.0d ? Double.valueOf((iProduct.getPrice() * iProduct.getVat().doubleValue()) / (iProduct.getVat().doubleValue() + 100.0d)) : null, "", "", Double.valueOf(0.0d), new ArrayList(), UUID.randomUUID().toString(), Double.valueOf(0.0d), Double.valueOf(0.0d), Double.valueOf(0.0d));
    }

    public static SaleItem fromJson(JSONObject item) {
        // Requires non-null "_id" and "product" and a product name; the product takes the item's
        // "_id", not an id from the product object.
        if (item == null || item.isNull("_id") || item.isNull("product")) {
            return null;
        }
        JSONObject p = item.optJSONObject("product");
        if (p == null || p.isNull("name")) {
            return null;
        }
        Product product = new Product(item.optString("_id", ""), p.optString("name", ""));
        product.setBarcode(p.optString("barcode", ""));
        product.setCode(p.optString("code", ""));
        product.setSku(p.optString("sku", ""));
        product.setUnit(p.optString("unit", ""));
        product.setType(new ProductType(p.optString("type", "inventory")));
        // A JSON null vat leaves the product without VAT, though the first tax rate below may
        // still replace it.
        product.setVat(item.isNull("vat") ? null : Double.valueOf(item.optDouble("vat", 0.0d)));
        JSONObject prices = item.optJSONObject("prices");
        if (prices != null) {
            product.setCost(prices.optDouble("cost", 0.0d));
            product.setPurchasePrice(prices.optDouble("purchase", 0.0d));
            product.setPrice(prices.optDouble("price", 0.0d));
        }
        // Property keys keep their first-seen order; empty keys are skipped, and a repeated key
        // keeps its first position with the last value.
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        JSONObject group = p.optJSONObject("group");
        if (group != null) {
            JSONArray propertyArray = group.optJSONArray("property");
            if (propertyArray != null) {
                int m = propertyArray.length();
                for (int j = 0; j < m; j++) {
                    JSONObject property = propertyArray.optJSONObject(j);
                    if (property != null) {
                        String propertyName = property.optString("key", "");
                        if (propertyName.isEmpty()) {
                            continue;
                        } else {
                            properties.put(propertyName, property.optString("value", ""));
                        }
                    }
                }
            }
        }
        product.setProperties(properties);
        ArrayList<String> categories = new ArrayList<>();
        JSONArray categories2 = p.optJSONArray("categories");
        if (categories2 != null) {
            int m2 = categories2.length();
            for (int j2 = 0; j2 < m2; j2++) {
                String category = categories2.optString(j2, "");
                if (!category.isEmpty()) {
                    categories.add(category);
                }
            }
        }
        product.setCategories(categories);
        JSONArray set = p.optJSONArray("container");
        if (set != null) {
            int m3 = set.length();
            for (int j3 = 0; j3 < m3; j3++) {
                JSONObject productJson = set.optJSONObject(j3);
                if (productJson != null) {
                    product.addSetItem(Product2.fromJson(productJson));
                }
            }
        }
        // When any tax is present, the first tax's rate replaces the product VAT read from "vat".
        ArrayList<Tax2> taxes = new ArrayList<>();
        JSONArray taxesArray = item.optJSONArray("taxes");
        if (taxesArray != null) {
            for (int i = 0; i < taxesArray.length(); i++) {
                JSONObject taxObj = taxesArray.optJSONObject(i);
                if (taxObj != null) {
                    taxes.add(Tax2.Companion.fromJson(taxObj));
                }
            }
        }
        if (!taxes.isEmpty()) {
            product.setVat(taxes.get(0).getRate());
        }
        // An explicit JSON null counts as a zero bonus.
        double bonusSpent = item.isNull("bonus_spent") ? 0.0d : item.optDouble("bonus_spent", 0.0d);
        double bonusDiscount = item.isNull("bonus_discount") ? 0.0d : item.optDouble("bonus_discount", 0.0d);
        double bonusCashback = item.isNull("bonus_cashback") ? 0.0d : item.optDouble("bonus_cashback", 0.0d);
        // The stored total is "sum" plus the bonus discount, the amount before bonuses: sum 90
        // with bonus_discount 10 stores total 100, and getPayable gives 90 again. A missing uuid
        // gets a random one.
        SaleItem i2 = new SaleItem(product, item.optDouble("price", 0.0d), item.optDouble("qty", 0.0d), item.optDouble("sub", 0.0d), item.optDouble("discount_sum", 0.0d), item.optDouble("discount_percent", 0.0d), item.optDouble("sum", 0.0d) + bonusDiscount, p.isNull("id_parent") ? "" : p.optString("id_parent", ""), item.optDouble("qty_before", 0.0d), item.optDouble("qty_after", 0.0d), item.optDouble("return_qty", 0.0d), !item.isNull("vat_sum") ? Double.valueOf(item.optDouble("vat_sum", 0.0d)) : null, item.optString("marking_code", ""), p.optString("mark_req", ""), Double.valueOf(item.optDouble("tax_total", 0.0d)), taxes, item.optString("uuid", UUID.randomUUID().toString()), Double.valueOf(bonusSpent), Double.valueOf(bonusDiscount), Double.valueOf(bonusCashback));
        return i2;
    }

    /**
     * Unlike the setters, this bases VAT on the payable amount after the bonus discount: total
     * 100, bonus 10 and rate 20 give 90 × 20 / 120 = 15.
     */
    public void updateVat() {
        Double productVat = this.product.getVat();
        if (productVat == null || productVat.doubleValue() == -100.0d) {
            this.vat = null;
            return;
        }
        this.vat = Money.round((getPayable() * productVat.doubleValue()) / (productVat.doubleValue() + 100.0d), 2);
    }

    public void setBonuses(Double bonusSpent, Double bonusDiscount, Double bonusCashback) {
        this.bonusSpent = bonusSpent;
        this.bonusDiscount = bonusDiscount;
        this.bonusCashback = bonusCashback;
    }

    public void setDiscountPercent(double discountPercent) {
        applyDiscountPercent(discountPercent, true);
    }

    /**
     * The percent is capped at 100 and rounded to two places. With updateDiscountArticle the
     * discount sum follows the percent: subtotal 200 at 15% gives discount 30, total 170 and, at
     * rate 20, VAT 170 × 20 / 120 = 28.33. Without it the existing discount sum stays and only the
     * stored percent changes, so the two may no longer agree.
     */
    public void applyDiscountPercent(double discountPercent, boolean updateDiscountArticle) {
        double newDiscountPercent = Money.round(discountPercent > 100.0d ? 100.0d : discountPercent, 2);
        this.discountPercent = newDiscountPercent;
        if (updateDiscountArticle) {
            this.discountArticle = Money.round((this.subtotal * newDiscountPercent) / 100.0d, 2);
        }
        this.total = Money.round(this.subtotal - this.discountArticle, 2);
        Double productVat = this.product.getVat();
        if (productVat == null || productVat.doubleValue() == -100.0d) {
            this.vat = null;
            return;
        }
        this.vat = Money.round((this.total * productVat.doubleValue()) / (productVat.doubleValue() + 100.0d), 2);
    }

    /**
     * Caps the discount at the subtotal and derives the percent from it: subtotal 250 with
     * discount 50 gives 20%. A zero subtotal gives 0%.
     */
    public void setDiscountSum(double discountArticle2) {
        double d = this.subtotal;
        this.discountArticle = Money.round(discountArticle2 > d ? d : discountArticle2, 2);
        double d2 = this.subtotal;
        this.discountPercent = Money.round(d2 != 0.0d ? (this.discountArticle * 100.0d) / d2 : 0.0d, 2);
        this.total = Money.round(this.subtotal - this.discountArticle, 2);
        Double productVat = this.product.getVat();
        if (productVat == null || productVat.doubleValue() == -100.0d) {
            this.vat = null;
            return;
        }
        this.vat = Money.round((this.total * productVat.doubleValue()) / (productVat.doubleValue() + 100.0d), 2);
    }

    public void setMarkingCode(String markingCode2) {
        this.markingCode = markingCode2;
    }

    public void setMarkReq(String markReq2) {
        this.markReq = markReq2;
    }

    /**
     * The trimming rule comes from the product's marking-code label, not from the scanned code.
     */
    public void setMarkingCodeByType(String markingCode2) {
        switch (ExciseType.fromLabel(this.product.getMarkingCode())) {
            case Alcohol:
                setMarkingCode(ExciseType.Alcohol.stripAlcoholSuffix(markingCode2));
                return;
            case Water:
                setMarkingCode(ExciseType.Water.stripWaterSuffix(markingCode2));
                return;
            case Tobacco:
                setMarkingCode(ExciseType.Tobacco.stripTobaccoSuffix(markingCode2));
                return;
            default:
                setMarkingCode(markingCode2);
                return;
        }
    }

    /**
     * Keeps the discount percent and rescales the discount sum, because setDiscountPercent
     * recomputes discountArticle and total from the new subtotal: price 50, quantity 2 and 10%
     * give subtotal 100, discount 10, total 90.
     */
    public void setPrice(double price2) {
        this.price = Money.round(price2, 2);
        this.subtotal = Money.round(this.price * this.quantity, 2);
        this.total = Money.round(this.subtotal - this.discountArticle, 2);
        setDiscountPercent(getDiscountPercent());
        Double productVat = this.product.getVat();
        if (productVat == null || productVat.doubleValue() == -100.0d) {
            this.vat = null;
            return;
        }
        this.vat = Money.round((this.total * productVat.doubleValue()) / (productVat.doubleValue() + 100.0d), 2);
    }

    /**
     * Stores a new Product built from the argument; amounts and VAT stay as they were until
     * another setter or updateVat runs.
     */
    public void setProduct(Product iProduct) {
        this.product = new Product(iProduct);
    }

    public void setQuantity(double quantity2) {
        applyQuantity(quantity2, true);
    }

    /**
     * Quantity is rounded to three places and money to two. With updateDiscountArticle the percent
     * is kept and the discount sum rescaled; without it the sum stays fixed. Price 40 at quantity
     * 2.5 gives subtotal 100.
     */
    public void applyQuantity(double quantity2, boolean updateDiscountArticle) {
        this.quantity = Money.round(quantity2, 3);
        this.subtotal = Money.round(this.price * this.quantity, 2);
        this.total = Money.round(this.subtotal - this.discountArticle, 2);
        applyDiscountPercent(getDiscountPercent(), updateDiscountArticle);
        Double productVat = this.product.getVat();
        if (productVat == null || productVat.doubleValue() == -100.0d) {
            this.vat = null;
            return;
        }
        this.vat = Money.round((this.total * productVat.doubleValue()) / (productVat.doubleValue() + 100.0d), 2);
    }

    /**
     * Works backwards with the discount sum held fixed: total 90, discount 10 and quantity 4 give
     * subtotal 100 and price 25. A zero quantity sets the price to 0. The discount percent is left
     * unchanged.
     */
    public void setTotal(double total2) {
        this.total = Money.round(total2, 2);
        this.subtotal = Money.round(this.total + this.discountArticle, 2);
        double d = this.quantity;
        this.price = d == 0.0d ? 0.0d : Money.round(this.subtotal / d, 2);
        Double productVat = this.product.getVat();
        if (productVat == null || productVat.doubleValue() == -100.0d) {
            this.vat = null;
            return;
        }
        this.vat = Money.round((this.total * productVat.doubleValue()) / (productVat.doubleValue() + 100.0d), 2);
    }

    public void setCommission(Double commission2) {
        this.commission = commission2;
    }

    public Double getBonusCashback() {
        return this.bonusCashback;
    }

    public Double getBonusDiscount() {
        return this.bonusDiscount;
    }

    public Double getBonusSpent() {
        return this.bonusSpent;
    }

    public double getDiscountPercent() {
        return this.discountPercent;
    }

    public double getDiscountSum() {
        return this.discountArticle;
    }

    public String getMarkingCode() {
        return this.markingCode;
    }

    public String getMarkReq() {
        return this.markReq;
    }

    public String getParentId() {
        return this.parentId;
    }

    public double getPrice() {
        return this.price;
    }

    public Product getProduct() {
        return this.product;
    }

    public double getQuantity() {
        return this.quantity;
    }

    public double getQtyAfter() {
        return this.qtyAfter;
    }

    public double getSoldQuantity() {
        return getQuantity() - this.returnQty;
    }

    public double getQtyBefore() {
        return this.qtyBefore;
    }

    public double getReturnQty() {
        return this.returnQty;
    }

    public double getSubtotal() {
        return this.subtotal;
    }

    /**
     * Total minus the bonus discount, with null counted as zero, floored at zero: total 30 with
     * bonus 40 gives 0.
     */
    public double getPayable() {
        Double d = this.bonusDiscount;
        double discount = d != null ? d.doubleValue() : 0.0d;
        double payable = this.total - discount;
        if (payable < 0.0d) {
            return 0.0d;
        }
        return Money.round(payable, 2);
    }

    public double getTotal() {
        return this.total;
    }

    public Double getCommission() {
        return this.commission;
    }

    public ArrayList<Tax2> getTaxes() {
        return this.taxes;
    }

    /**
     * Share of the subtotal covered by getPaidSum, capped at 100; a zero subtotal gives 0.
     * Subtotal 200 with discount 20 and bonus 30 gives 25.
     */
    public double getPaidPercent() {
        double paidPercent;
        double d = this.subtotal;
        if (d == 0.0d) {
            paidPercent = 0.0d;
        } else {
            paidPercent = Money.round((getPaidSum() * 100.0d) / d, 2);
        }
        return paidPercent > 100.0d ? 100.0d : paidPercent;
    }

    /**
     * Item discount plus bonus discount, with a null bonus counted as zero, capped at the
     * subtotal.
     */
    public double getPaidSum() {
        Double d = this.bonusDiscount;
        double bonus = d != null ? d.doubleValue() : 0.0d;
        double paidSum = Money.round(this.discountArticle + bonus, 2);
        double d2 = this.subtotal;
        return paidSum > d2 ? d2 : paidSum;
    }

    public String getUuid() {
        return this.uuid;
    }

    public Double getVat() {
        return this.vat;
    }

    public boolean hasParentId() {
        return !TextUtils.isEmpty(this.parentId);
    }

    /**
     * Money values are rounded to two places and quantity to three; the product and taxes are held
     * in new Product and ArrayList instances built from the arguments, while the VAT value is kept
     * as given, unrounded.
     */
    public SaleItem(Product iProduct, double iPrice, double iQuantity, double iSubtotal, double iDiscountArticle, double iDiscountPercent, double iTotal, String iParentId, double iQtyBefore, double iQtyAfter, double iReturnQty, Double iMobileVat, String iMarkingCode, String iMarkReq, Double iCommission, ArrayList taxes2, String uuid2, Double iBonusSpent, Double iBonusDiscount, Double iBonusCashback) {
        this.product = new Product(iProduct);
        this.price = Money.round(iPrice, 2);
        this.quantity = Money.round(iQuantity, 3);
        this.subtotal = Money.round(iSubtotal, 2);
        this.discountArticle = Money.round(iDiscountArticle, 2);
        this.discountPercent = Money.round(iDiscountPercent, 2);
        this.total = Money.round(iTotal, 2);
        this.parentId = iParentId;
        this.qtyBefore = iQtyBefore;
        this.qtyAfter = iQtyAfter;
        this.returnQty = iReturnQty;
        this.vat = iMobileVat;
        this.markingCode = iMarkingCode;
        this.markReq = iMarkReq;
        this.commission = iCommission;
        this.taxes = new ArrayList(taxes2);
        this.uuid = uuid2;
        this.bonusSpent = iBonusSpent;
        this.bonusDiscount = iBonusDiscount;
        this.bonusCashback = iBonusCashback;
    }

    /**
     * Keeps the same uuid as s; the product and the taxes list are rebuilt by the main
     * constructor.
     */
    public SaleItem(SaleItem s) {
        this(s.product, s.price, s.quantity, s.subtotal, s.discountArticle, s.discountPercent, s.total, s.parentId, s.qtyBefore, s.qtyAfter, s.returnQty, s.vat, s.markingCode, s.markReq, s.commission, s.taxes, s.uuid, s.bonusSpent, s.bonusDiscount, s.bonusCashback);
    }
}
