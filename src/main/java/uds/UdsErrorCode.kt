package uds

/**
 * An error the UDS service reports for an operation, by its errorCode ("badRequest",
 * "invalidChecksum", ...). BadRequest carries the service's list of field errors; a code this
 * list does not know is Unknown with the code and message as received.
 */
sealed class UdsErrorCode {
    class ErrorItem(val code: String?, val message: String?, val field: String?)

    class BadRequest(val errors: List<ErrorItem>) : UdsErrorCode()

    object InvalidChecksum : UdsErrorCode()

    object WithdrawNotPermitted : UdsErrorCode()

    object InsufficientFunds : UdsErrorCode()

    object PriceListOnly : UdsErrorCode()

    object DiscountLimitExceeded : UdsErrorCode()

    object PurchaseByPhoneDisabled : UdsErrorCode()

    object Unauthorized : UdsErrorCode()

    object NotFound : UdsErrorCode()

    object CashierNotFound : UdsErrorCode()

    class Unknown(val code: String?, val message: String?) : UdsErrorCode()
}
