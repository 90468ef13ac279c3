/*
 * Immutable record of an order id, a sum and a cash flag, with equals and hashCode over all three
 * fields. factory.fromJson reads it from an object with the keys "doc_id", "sum" and "cash".
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OrderReturn implements Serializable {
    public static final OrderReturnFactory factory = new OrderReturnFactory(null);
    private final String orderId;
    private final double sum;
    private final boolean cash;

    public OrderReturn(String id, double sum, boolean isCash) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.orderId = id;
        this.sum = sum;
        this.cash = isCash;
    }

    public final double getSum() {
        return sum;
    }

    public final boolean isCash() {
        return cash;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof OrderReturn)) return false;
        OrderReturn orderReturn = (OrderReturn) other;
        if (!Intrinsics.areEqual(orderId, orderReturn.orderId)) return false;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which keeps equals consistent with Double.hashCode.
        if (Double.compare(sum, orderReturn.sum) != 0) return false;
        return cash == orderReturn.cash;
    }

    @Override
    public int hashCode() {
        return ((orderId.hashCode() * 31 + Double.hashCode(sum)) * 31 + Boolean.hashCode(cash));
    }

    @Override
    public String toString() {
        // The orderId field is printed under the label "id".
        return "OrderReturn(id=" + orderId + ", sum=" + sum + ", isCash=" + cash + ")";
    }

    public static final class OrderReturnFactory {
        private OrderReturnFactory() {
        }

        public OrderReturnFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final OrderReturn fromJson(JSONObject jo) {
            Intrinsics.checkNotNullParameter(jo, "jo");
            String optString = jo.optString("doc_id", "");
            Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
            // Missing keys default to "", 0.0 and true, so {"doc_id":"A1","sum":12.5} gives
            // OrderReturn(id=A1, sum=12.5, isCash=true).
            return new OrderReturn(optString, jo.optDouble("sum", 0.0), jo.optBoolean("cash", true));
        }
    }
}
