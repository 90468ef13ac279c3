package app.bonus

/**
 * A finished receipt as the bonus service records it: the customer, the cashier, the total, the
 * part paid in money and in points, the receipt number and a nonce that makes a repeated request
 * the same operation.
 */
class CalculationRequest(
    val discount: DiscountValue,
    val cashierExternalId: String?,
    val cashierName: String?,
    val total: Double,
    val cash: Double,
    val points: Double,
    val number: String?,
    val nonce: String?,
)
