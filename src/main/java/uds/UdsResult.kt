package uds

/**
 * The answer to a bonus operation: the recorded purchase, or the service's error.
 */
sealed class UdsResult {
    class Success(val value: PurchaseInfo) : UdsResult()

    class Error(val error: UdsErrorCode) : UdsResult()
}
