/*
 * Implements UdsService by forwarding each call to UdsApi and returning its DTO on success. The
 * client keeps no state beyond the api and json it is given, so calls do not depend on each other
 * or need any order. Every method catches only HttpException and handles it the same way: it reads
 * and decodes the error body, then raises NotFoundException or UdsException. Other exception types
 * pass through unchanged.
 */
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
 * Calls [UdsApi] and turns HTTP errors into [NotFoundException] or [UdsException],
 * using the parsed error body where there is one.
 */
class UdsApiClient(
    private val api: UdsApi,
    private val json: Json,
) : UdsService {

    /**
     * The phone is passed through DocumentUtils.normalizePhone before sending. The amount goes out
     * unchanged.
     */
    override suspend fun findCustomerByPhone(phone: String, amount: Double): CustomerResponseDto =
        try {
            api.findCustomerByPhone(DocumentUtils.normalizePhone(phone), amount)
        } catch (e: HttpException) {
            // Reading the error body consumes it, so it is read once and reused. An empty body
            // becomes null and is never decoded. runCatching turns a malformed body into null, so
            // a decoding failure cannot replace the HTTP error.
            val err = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let {
                runCatching { json.decodeFromString<UdsErrorBodyDto>(it) }.getOrNull()
            }
            // The HTTP status is not checked here, only the decoded code. A 400 whose body decodes
            // to errorCode "notFound" gives NotFoundException. A 404 without that code gives
            // UdsException with code 404.
            if (err?.errorCode == "notFound") throw NotFoundException()
            // The message falls back in order: the first non-empty message in errors, then
            // the body's message, then the HTTP reason phrase.
            throw UdsException(
                e.code(),
                err?.errorCode,
                err?.errors?.firstNotNullOfOrNull { it.message?.takeIf(String::isNotEmpty) }
                    ?: err?.message ?: e.message(),
                err?.errors.orEmpty(), null, 16, null,
            )
        }

    override suspend fun findCustomerByCode(code: String, amount: Double): CustomerResponseDto =
        try {
            // Unlike the phone lookup, the code is sent exactly as given, with no normalization.
            api.findCustomerByCode(code, amount)
        } catch (e: HttpException) {
            val err = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let {
                runCatching { json.decodeFromString<UdsErrorBodyDto>(it) }.getOrNull()
            }
            if (err?.errorCode == "notFound") throw NotFoundException()
            // Example: if errors holds messages "" and "Bad amount", the message is "Bad amount".
            // With no errors and no body message, the HTTP reason phrase is used.
            throw UdsException(
                e.code(),
                err?.errorCode,
                err?.errors?.firstNotNullOfOrNull { it.message?.takeIf(String::isNotEmpty) }
                    ?: err?.message ?: e.message(),
                err?.errors.orEmpty(), null, 16, null,
            )
        }

    override suspend fun getSettings(companyId: String?): CompanySettingsDto =
        try {
            // The API is called without a value here; the argument is not forwarded.
            api.getSettings(null)
        } catch (e: HttpException) {
            val err = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let {
                runCatching { json.decodeFromString<UdsErrorBodyDto>(it) }.getOrNull()
            }
            if (err?.errorCode == "notFound") throw NotFoundException()
            throw UdsException(
                e.code(),
                err?.errorCode,
                err?.errors?.firstNotNullOfOrNull { it.message?.takeIf(String::isNotEmpty) }
                    ?: err?.message ?: e.message(),
                err?.errors.orEmpty(), null, 16, null,
            )
        }

    override suspend fun createOperation(request: UdsPurchaseRequestDto): UdsTransactionResponseDto =
        try {
            // The request DTO is sent as is. Any error is mapped the same way as in the lookups.
            api.createOperation(request)
        } catch (e: HttpException) {
            val err = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let {
                runCatching { json.decodeFromString<UdsErrorBodyDto>(it) }.getOrNull()
            }
            if (err?.errorCode == "notFound") throw NotFoundException()
            throw UdsException(
                e.code(),
                err?.errorCode,
                err?.errors?.firstNotNullOfOrNull { it.message?.takeIf(String::isNotEmpty) }
                    ?: err?.message ?: e.message(),
                err?.errors.orEmpty(), null, 16, null,
            )
        }

    override suspend fun getOperation(operationId: String): UdsTransactionResponseDto =
        try {
            // An operation id that the server rejects with errorCode "notFound" surfaces as
            // NotFoundException, not UdsException.
            api.getOperation(operationId)
        } catch (e: HttpException) {
            val err = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let {
                runCatching { json.decodeFromString<UdsErrorBodyDto>(it) }.getOrNull()
            }
            if (err?.errorCode == "notFound") throw NotFoundException()
            throw UdsException(
                e.code(),
                err?.errorCode,
                err?.errors?.firstNotNullOfOrNull { it.message?.takeIf(String::isNotEmpty) }
                    ?: err?.message ?: e.message(),
                err?.errors.orEmpty(), null, 16, null,
            )
        }

    override suspend fun refundOperation(operationId: String, request: UdsRefundRequestDto): UdsTransactionResponseDto =
        try {
            api.refundOperation(operationId, request)
        } catch (e: HttpException) {
            val err = e.response()?.errorBody()?.string()?.takeIf { it.isNotEmpty() }?.let {
                runCatching { json.decodeFromString<UdsErrorBodyDto>(it) }.getOrNull()
            }
            if (err?.errorCode == "notFound") throw NotFoundException()
            // The full errors list goes into the exception. It is empty when the body is missing,
            // empty or unparseable, so callers always receive a list.
            throw UdsException(
                e.code(),
                err?.errorCode,
                err?.errors?.firstNotNullOfOrNull { it.message?.takeIf(String::isNotEmpty) }
                    ?: err?.message ?: e.message(),
                err?.errors.orEmpty(), null, 16, null,
            )
        }
}
