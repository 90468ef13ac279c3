package app.bonus

/**
 * A refund of a bonus operation: the amount returned, for a partial refund.
 */
class LookupRequest(val partialAmount: Double)
