package uds

/**
 * A bonus operation as the service recorded it: its id (kept on the document as its fiscal id),
 * the points spent, the money paid and the total.
 */
class PurchaseInfo(
    val fiscalId: String,
    val points: Double = 0.0,
    val cash: Double = 0.0,
    val total: Double = 0.0,
)
