package app.bonus;

/**
 * A bonus-system customer as the bonus service reports it: the customer id, phone, display name,
 * the points balance that can be spent, the discount and cashback rates in percent, the VIP flag
 * and the participant id.
 */
public class CustomerProfile {
    private final String customerId;
    private final String phone;
    private final String displayName;
    private final double points;
    private final double discountPercent;
    private final double cashbackRate;
    private final boolean vip;
    private final String participantId;

    public CustomerProfile(String customerId, String phone, String displayName, double points,
                           double discountPercent, double cashbackRate, boolean vip, String participantId) {
        this.customerId = customerId;
        this.phone = phone;
        this.displayName = displayName;
        this.points = points;
        this.discountPercent = discountPercent;
        this.cashbackRate = cashbackRate;
        this.vip = vip;
        this.participantId = participantId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getPhone() {
        return phone;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The points balance, which is the most that can be spent.
     */
    public double getMaxRedeemable() {
        return points;
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    public double getCashbackRate() {
        return cashbackRate;
    }

    public String getParticipantId() {
        return participantId;
    }

    public boolean isVip() {
        return vip;
    }
}
