/*
 * Holds one document line: product code, name and unit, price, quantity, discount, total, tax
 * group, cost price and margin sum. Both constructors assign every field, so the field
 * initializers are always overwritten and marginSum holds whatever is passed, null included.
 * ReportSale makes its line copies through the copy constructor.
 */
package app.model;

import java.io.Serializable;

public class DocLine implements Serializable {

    protected String productCode = "";
    protected String productName = "";
    protected String unitName = "";

    protected Double price = 0.0;
    protected Double quantity = 0.0;
    protected Double discount = 0.0;
    protected Double total = 0.0;
    protected int taxGroup = 0;
    protected Double costPrice = 0.0;
    protected Double marginSum;

    public DocLine(String productCode, String productName, String unitName, Double price, Double quantity, Double discount, Double total, int taxGroup, Double costPrice, Double marginSum) {
        this.productCode = productCode;
        this.productName = productName;
        this.unitName = unitName;
        this.price = price;
        this.quantity = quantity;
        this.discount = discount;
        this.total = total;
        this.taxGroup = taxGroup;
        this.costPrice = costPrice;
        this.marginSum = marginSum;
    }

    public DocLine(DocLine docLine) {
        this(docLine.productCode, docLine.productName, docLine.unitName, docLine.price, docLine.quantity, docLine.discount, docLine.total, docLine.taxGroup, docLine.costPrice, docLine.marginSum);
    }
}
