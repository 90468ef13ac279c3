/*
 * Represents a product entry with price, sum, quantity, unit, type and an exists flag, and
 * converts it to and from JSON under matching keys; the type is read as a string into a
 * ProductType and written back through ProductType.getKey.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.ProductKind;
import app.model2.ProductType;
import printer2.BarcodeValidator;

public class Product2 extends NamedEntity {
    protected boolean exist = true;
    protected Double price = Double.valueOf(0.0d);
    protected Double qty = Double.valueOf(0.0d);
    protected Double sum = Double.valueOf(0.0d);
    protected ProductType type = new ProductType(ProductKind.INVENTORY);
    protected String unit = "";

    public static Product2 fromJson(JSONObject item) {
        // Null input, or an object that BarcodeValidator.hasIdAndName rejects, yields null;
        // otherwise missing fields fall back to empty strings, zero amounts, the "inventory" type
        // and exist true.
        if (item == null || !BarcodeValidator.hasIdAndName(item)) {
            return null;
        }
        return new Product2(item.optString("_id", ""), item.optString("name", ""), new ProductType(item.optString("type", "inventory")), Double.valueOf(item.optDouble("price", 0.0d)), Double.valueOf(item.optDouble("sum", 0.0d)), Double.valueOf(item.optDouble("qty", 0.0d)), item.optString("unit", ""), item.optBoolean("exist", true));
    }

    /**
     * A JSONException is printed and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", getId());
            json.put("name", getName());
            json.put("type", getTypeName());
            json.put("price", getPrice());
            json.put("sum", getSum());
            json.put("qty", getQuantity());
            json.put("unit", getUnit());
            json.put("exist", isExist());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean isExist() {
        return this.exist;
    }

    public Double getQuantity() {
        return this.qty;
    }

    public Double getPrice() {
        return this.price;
    }

    public Double getSum() {
        return this.sum;
    }

    public ProductType getType() {
        return this.type;
    }

    public String getTypeName() {
        return this.type.getKey();
    }

    public String getUnit() {
        return this.unit;
    }

    /**
     * The argument is unboxed, so a null Boolean throws NullPointerException.
     */
    public void setExist(Boolean exist2) {
        this.exist = exist2.booleanValue();
    }

    /**
     * The type field holds a new ProductType built from the argument rather than the argument
     * itself.
     */
    public Product2(String id, String name, ProductType type2, Double price2, Double sum2, Double qty2, String unit2, boolean exist2) {
        super(id, name);
        this.type = new ProductType(type2);
        this.price = price2;
        this.sum = sum2;
        this.qty = qty2;
        this.unit = unit2;
        this.exist = exist2;
    }
}
