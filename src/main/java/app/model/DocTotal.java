/*
 * Holds a document total for one operation type: the type, a document count, an amount and a
 * discount amount. CashShift.fromJson parses each "docs" entry with fromJson, then reads the type
 * through getView2, the count through getItems and the discount through getContent.
 */
package app.model;

import app.model2.OperationType2;
import app.model2.OperationTypeInfo;

import org.json.JSONObject;

public class DocTotal extends NamedEntity {

    protected OperationTypeInfo operationType;
    protected int count;
    protected double sum;
    protected double discountSum;

    /**
     * Defaults to the NONE operation type with a zero count and zero sums, the state fromJson
     * starts from before it overwrites each field.
     */
    public DocTotal() {
        this(new OperationTypeInfo(OperationType2.NONE), 0, 0.0, 0.0);
    }

    public DocTotal(OperationTypeInfo operationType, int count, double sum, double discountSum) {
        this.operationType = operationType;
        this.count = count;
        this.sum = sum;
        this.discountSum = discountSum;
    }

    public static DocTotal fromJson(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            DocTotal docTotal = new DocTotal();
            // A missing "type" key passes an empty string to OperationTypeInfo; missing numbers
            // fall back to 0.
            docTotal.setOperationType(new OperationTypeInfo(json.optString("type", "")));
            docTotal.setCount(json.optInt("count", 0));
            docTotal.setSum(json.optDouble("sum", 0.0));
            docTotal.setDiscountSum(json.optDouble("discount_sum", 0.0));

            return docTotal;
        }
    }

    public int getItems() {
        return count;
    }

    public double getContent() {
        return discountSum;
    }

    public OperationTypeInfo getView2() {
        return operationType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDiscountSum(double discountSum) {
        this.discountSum = discountSum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public void setOperationType(OperationTypeInfo type) {
        this.operationType = type;
    }
}
