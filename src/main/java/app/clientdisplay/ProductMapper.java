/*
 * Converts a SaleItem into a DisplayProduct by copying the product's name and unit and the item's
 * price, quantity and payable amount.
 */
package app.clientdisplay;

import app.model.SaleItem;

import androidx.annotation.NonNull;

public abstract class ProductMapper {
    @NonNull
    public static final DisplayProduct toDisplayProduct(@NonNull final SaleItem productToDoc) {
        String name = productToDoc.getProduct().getName();
        double price = productToDoc.getPrice();
        double quantity = productToDoc.getQuantity();
        String unit = productToDoc.getProduct().getUnit();
        // The total is the item's payable value as given, not price times quantity.
        double totalCost = productToDoc.getPayable();
        return new DisplayProduct(name, price, quantity, unit, totalCost);
    }
}
