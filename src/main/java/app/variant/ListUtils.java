package app.variant;

import android.text.TextUtils;

import app.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the products of a modification group into the variants the picker and the product card
 * work on.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** One variant per product, in the products' order; null gives an empty list. */
    public static List<Variant> toVariants(List<Product> products) {
        List<Variant> variants = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                variants.add(new Variant(product));
            }
        }
        return variants;
    }

    public static List toVariantList(List<Product> products) {
        return toVariants(products);
    }

    /** The hint when it is not empty, else the first group name a product has, else "". */
    public static String resolveGroupName(String hint, List<Product> products) {
        if (!TextUtils.isEmpty(hint)) {
            return hint;
        }
        if (products != null) {
            for (Product product : products) {
                if (!TextUtils.isEmpty(product.getGroupName())) {
                    return product.getGroupName();
                }
            }
        }
        return "";
    }
}
