package app.bonus

/**
 * How a sale names the bonus customer to the service: by a scanned code, by the customer's uid,
 * or by phone.
 */
sealed class DiscountValue {
    class CodeDiscount(val code: String) : DiscountValue()

    class PercentDiscount(val uid: String) : DiscountValue()

    class FixedDiscount(val phone: String) : DiscountValue()
}
