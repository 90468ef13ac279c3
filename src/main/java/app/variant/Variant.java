package app.variant;

import android.text.TextUtils;

import app.model.Product;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One product of a modification group as the variant picker sees it: its id, its group, its
 * attributes (the product's properties, e.g. Size -> M) and its price and stock in a store.
 * Group id and name are never null; a product without a group has "".
 */
public final class Variant {
    private final Product product;

    public Variant(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public String getId() {
        return product.getId();
    }

    public String getGroupId() {
        String groupId = product.getGroupId();
        return groupId != null ? groupId : "";
    }

    public String getGroupName() {
        String groupName = product.getGroupName();
        return groupName != null ? groupName : "";
    }

    public Map getAttributes() {
        LinkedHashMap<String, String> properties = product.getProperties();
        return properties != null ? properties : new LinkedHashMap<String, String>();
    }

    public String getUnit() {
        return product.getUnit();
    }

    /** The product's price in the store stockKey names. */
    public double getPrice(String stockKey) {
        return product.getStorePrice(stockKey);
    }

    /** The product's stock in the store stockKey names. */
    public double getStockQuantity(String stockKey) {
        return product.getStockFor(stockKey);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Variant && TextUtils.equals(getId(), ((Variant) obj).getId());
    }

    @Override
    public int hashCode() {
        String id = getId();
        return id != null ? id.hashCode() : 0;
    }
}
