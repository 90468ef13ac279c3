package app.api

import app.customer.DocumentUtils
import kotlinx.serialization.json.Json
import retrofit2.HttpException
import uds.dto.CompanySettingsDto
import uds.dto.CustomerResponseDto
import uds.dto.UdsErrorBodyDto
import uds.dto.UdsPurchaseRequestDto
import uds.dto.UdsRefundRequestDto
import uds.dto.UdsTransactionResponseDto

/**
 * Wraps every UdsApi call so that a Retrofit HttpException becomes a domain exception; any other
 * exception passes through unchanged.
 */
class AinurApiClient(private val api: UdsApi, private val json: Json) : UdsService {

    /**
     * The try is an expression whose value is the API result, and the catch branch never yields a
     * value because toApiException returns Nothing.
     */
    override suspend fun getSettings(companyId: String?): CompanySettingsDto = try {
        api.getSettings(companyId)
    } catch (e: HttpException) {
        throw e.toApiException()
    }

    override suspend fun createOperation(request: UdsPurchaseRequestDto): UdsTransactionResponseDto = try {
        api.createOperation(request)
    } catch (e: HttpException) {
        throw e.toApiException()
    }

    override suspend fun getOperation(operationId: String): UdsTransactionResponseDto = try {
        api.getOperation(operationId)
    } catch (e: HttpException) {
        throw e.toApiException()
    }

    override suspend fun refundOperation(operationId: String, request: UdsRefundRequestDto): UdsTransactionResponseDto = try {
        api.refundOperation(operationId, request)
    } catch (e: HttpException) {
        throw e.toApiException()
    }

    override suspend fun findCustomerByPhone(phone: String, purchaseAmount: Double): CustomerResponseDto = try {
        // Телефон нормализуется перед отправкой в API.
        api.findCustomerByPhone(DocumentUtils.normalizePhone(phone), purchaseAmount)
    } catch (e: HttpException) {
        throw e.toApiException()
    }

    /**
     * Unlike the phone lookup, the code is sent exactly as given, with no normalization.
     */
    override suspend fun findCustomerByCode(code: String, purchaseAmount: Double): CustomerResponseDto = try {
        api.findCustomerByCode(code, purchaseAmount)
    } catch (e: HttpException) {
        throw e.toApiException()
    }

    /**
     * It always throws by itself, so the `throw` at each call site is never reached and only makes
     * the types fit.
     */
    private fun HttpException.toApiException(): Nothing {
        // A missing or empty error body gives null, so no parsing is attempted.
        val body = response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }
        val parsed = body?.let {
            // Malformed JSON becomes null through runCatching instead of raising a serialization
            // error, so the fallback to the HTTP status and message still applies.
            runCatching { json.decodeFromString(UdsErrorBodyDto.Companion.serializer(), it) as UdsErrorBodyDto }.getOrNull()
        }
        // Ответ с `"errorCode":"notFound"` выбрасывается отдельным типом вместо общего ApiException.
        if (parsed?.errorCode == "notFound") {
            throw NotFoundException()
        }
        // The message is the first non-empty message among the parsed errors, then the parsed
        // top-level message, then the HttpException's own message(). For example, errors
        // [{message:""},{message:"Bad phone"}] give "Bad phone".
        throw UdsException(
            code(),
            parsed?.errorCode,
            parsed?.errors?.firstNotNullOfOrNull { error -> error.message?.takeIf { it.isNotEmpty() } }
                ?: parsed?.message ?: message(),
            parsed?.errors.orEmpty(), null, 16, null,
        )
    }
}
