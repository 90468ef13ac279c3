package app.loyalty;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The company's bonus settings as the loyalty dialog and the bonus systems use them: the most that
 * points may cover, whether points give a discount or cashback, whether a customer may be found
 * by phone and may spend points when found so, the program rate, the receipt limit and first
 * purchase points (null when the service sends none), and what one point is worth in money.
 */
public final class BonusSettings {
    private final double maxScoresDiscount;
    private final BonusType discountPolicy;
    private final boolean purchaseByPhone;
    private final boolean usePointsByPhone;
    private final double rate;
    private final Double receiptLimit;
    private final Double firstPurchasePoints;
    private final double cashPerPoint;

    public BonusSettings(double maxScoresDiscount, BonusType discountPolicy, boolean purchaseByPhone, boolean usePointsByPhone, double rate, Double receiptLimit, Double firstPurchasePoints, double cashPerPoint) {
        this.maxScoresDiscount = maxScoresDiscount;
        this.discountPolicy = discountPolicy;
        this.purchaseByPhone = purchaseByPhone;
        this.usePointsByPhone = usePointsByPhone;
        this.rate = rate;
        this.receiptLimit = receiptLimit;
        this.firstPurchasePoints = firstPurchasePoints;
        this.cashPerPoint = cashPerPoint;
    }

    /**
     * Bit 128 of mask gives cashPerPoint its default: one point is worth one unit of money.
     */
    public BonusSettings(double maxScoresDiscount, BonusType discountPolicy, boolean purchaseByPhone, boolean usePointsByPhone, double rate, Double receiptLimit, Double firstPurchasePoints, double cashPerPoint, int mask, DefaultConstructorMarker marker) {
        this(maxScoresDiscount, discountPolicy, purchaseByPhone, usePointsByPhone, rate, receiptLimit, firstPurchasePoints, (mask & 128) != 0 ? 1.0 : cashPerPoint);
    }

    public final double getMaxScoresDiscount() {
        return maxScoresDiscount;
    }

    public final BonusType getDiscountPolicy() {
        return discountPolicy;
    }

    public final boolean isPurchaseByPhone() {
        return purchaseByPhone;
    }

    public final boolean isUsePointsByPhone() {
        return usePointsByPhone;
    }

    public final double getRate() {
        return rate;
    }

    public final Double getReceiptLimit() {
        return receiptLimit;
    }

    public final Double getFirstPurchasePoints() {
        return firstPurchasePoints;
    }

    public final double getCashPerPoint() {
        return cashPerPoint;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BonusSettings)) {
            return false;
        }
        BonusSettings that = (BonusSettings) other;
        return Double.compare(maxScoresDiscount, that.maxScoresDiscount) == 0
                && discountPolicy == that.discountPolicy
                && purchaseByPhone == that.purchaseByPhone
                && usePointsByPhone == that.usePointsByPhone
                && Double.compare(rate, that.rate) == 0
                && Objects.equals(receiptLimit, that.receiptLimit)
                && Objects.equals(firstPurchasePoints, that.firstPurchasePoints)
                && Double.compare(cashPerPoint, that.cashPerPoint) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxScoresDiscount, discountPolicy, purchaseByPhone, usePointsByPhone, rate, receiptLimit, firstPurchasePoints, cashPerPoint);
    }

    @Override
    public String toString() {
        return "BonusSettings(maxScoresDiscount=" + maxScoresDiscount + ", discountPolicy=" + discountPolicy + ", purchaseByPhone=" + purchaseByPhone + ", usePointsByPhone=" + usePointsByPhone + ", rate=" + rate + ", receiptLimit=" + receiptLimit + ", firstPurchasePoints=" + firstPurchasePoints + ", cashPerPoint=" + cashPerPoint + ")";
    }

    /**
     * CASHBACK: points are earned on the purchase; APPLY_DISCOUNT: the customer's discount rate is
     * taken off the total.
     */
    public enum BonusType {
        CASHBACK,
        APPLY_DISCOUNT
    }
}
