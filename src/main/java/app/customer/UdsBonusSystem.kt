/*
 * Looks up a loyalty customer by scan code or phone through the remote service and remembers the
 * last successful match. It then uses that match to fill a receipt's payment fields with discount,
 * redeemed points and remaining cash, and links a local customer to the receipt. Every remote call
 * runs inside a LiveData block that first emits Idle and then one Result. bonusState, cashMode and
 * currentId are written only by calculateBonus when it gets a Found result. applyAmount reads
 * them, so it leaves the receipt unchanged until such a lookup has succeeded.
 */
package app.customer

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.NotFoundException
import app.api.UdsException
import app.api.UdsService
import app.bonus.BonusService
import app.bonus.BonusQuery
import app.bonus.BonusLookupResult
import app.loyalty.BonusSettings
import app.bonus.CalculationRequest
import app.bonus.LookupRequest
import uds.UdsResult
import app.log.AppLogger
import app.model.Receipt
import app.model2.OperationType2
import printer2.Money
import result.model.Result
import uds.dto.DtoMapper

/**
 * clientLinker finds or creates the local customer that attachDocument and applyAmount link to a
 * receipt. By default it is the shared CustomerRepository instance.
 */
class UdsBonusSystem @JvmOverloads constructor(
    private val transport: UdsService,
    private val enabled: Boolean = true,
    private val tag: String? = "UDS",
    private val clientLinker: ClientResolver = CustomerRepository.INSTANCE
) : BonusService {

    companion object

    /**
     * Holds the last Found lookup and is null until one succeeds. No shown code clears it, so a
     * later not-found or guest lookup keeps the earlier customer.
     */
    private var bonusState: BonusLookupResult.Found? = null
    /**
     * Set to true when the stored match came from a phone query. applyAmount uses it to decide
     * whether points may be spent and which receipt field receives currentId.
     */
    private var cashMode: Boolean = false
    /**
     * Holds the code or phone number that produced the stored match.
     */
    private var currentId: String = ""

    override fun calculateBonus(query: BonusQuery, requestedPoints: Double): LiveData<Result> {
        return liveData {
            emit(Result.Idle.INSTANCE)
            // runCatching catches every throwable, including NotFoundException. The fold below
            // sorts out which failures count as an ordinary "not found" answer.
            val result = runCatching {
                val saleResponse = when (query) {
                    is BonusQuery.ByCode -> transport.findCustomerByCode(query.code, requestedPoints)
                    is BonusQuery.ByPhone -> transport.findCustomerByPhone(query.phone, requestedPoints)
                }
                val customer = DtoMapper.toCustomerProfile(saleResponse)
                if (customer != null) {
                    val settings = DtoMapper.toBonusSettings(transport.getSettings(customer.customerId))
                    // When the response has no purchase block this defaults to 0.0, so applyAmount
                    // later caps redemption at zero points.
                    val maxPoints = saleResponse.purchase?.maxPoints ?: 0.0
                    BonusLookupResult.Found(customer, settings, maxPoints)
                } else {
                    // When no full profile maps from the response, a phone query falls back to a
                    // guest profile with global settings (null customer id), while a code query
                    // counts as not found.
                    if (query is BonusQuery.ByPhone) {
                        val guest = DtoMapper.toGuestProfile(saleResponse) ?: throw NotFoundException()
                        val settings = DtoMapper.toBonusSettings(transport.getSettings(null))
                        val maxPoints = saleResponse.purchase?.maxPoints ?: 0.0
                        BonusLookupResult.Empty(guest, settings, maxPoints)
                    } else {
                        throw NotFoundException()
                    }
                }
            }.fold(
                onSuccess = {
                    AppLogger.logVerbose("TAF", "onSuccess")
                    Result.Success(it)
                },
                onFailure = {
                    AppLogger.logVerbose("TAF", "onFailure")
                    when {
                        // A not-found case is reported as a Success carrying a marker rather than
                        // a Failure, so observers can tell a missing customer apart from a
                        // transport error.
                        it is NotFoundException && query is BonusQuery.ByPhone -> Result.Success(BonusLookupResult.NotFoundByPhone)
                        it is NotFoundException && query is BonusQuery.ByCode -> Result.Success(BonusLookupResult.NotFound)
                        else -> Result.Failure(it, null)
                    }
                }
            )
            // Only a Found result updates the shared state. An Empty guest result is emitted but
            // cannot be spent through applyAmount.
            if (result is Result.Success && result.value is BonusLookupResult.Found) {
                bonusState = result.value as BonusLookupResult.Found
                cashMode = query is BonusQuery.ByPhone
                currentId = when (query) {
                    is BonusQuery.ByCode -> query.code
                    is BonusQuery.ByPhone -> query.phone
                }
            }
            emit(result)
        }
    }

    /**
     * Marks the whole rounded sum as paid in cash with zero points, and stores the normalized
     * phone. For example, a sum of 100.456 gives 100.46 for both the amount and the paid amount.
     */
    override fun attachDocument(phone: String, doc: Receipt): Receipt {
        val normalized = DocumentUtils.normalizePhone(phone)
        val total = Money.round(doc.sum, 2)
        doc.posCacheAmount = total
        doc.posCachePspRrn = 0.0
        doc.paidAmount = total
        doc.posCacheZposRrn = normalized
        doc.paymentRef = null
        // If a local customer matches the phone, it becomes the target on a SALE or the source on
        // a RETURN_SALE. Other document types, or no match, leave the receipt unlinked.
        clientLinker.findByPhone(normalized)?.let { customer ->
            when (doc.docType.type) {
                OperationType2.SALE -> doc.setTarget(customer)
                OperationType2.RETURN_SALE -> doc.setSource(customer)
                else -> {}
            }
        }
        return doc
    }

    override fun observeCustomer(id: String): LiveData<Result> {
        return liveData {
            emit(Result.Idle.INSTANCE)
            // UdsException is wrapped as a Success holding UdsResult.Error, so the service's
            // operation error reaches observers as data. Any other throwable becomes a Failure.
            val result: Result = try {
                val response = transport.getOperation(id)
                Result.Success(UdsResult.Success(DtoMapper.toPurchaseInfo(response)))
            } catch (e: UdsException) {
                Result.Success(UdsResult.Error(e.getOperationError()))
            } catch (e: Throwable) {
                Result.Failure(e, null)
            }
            emit(result)
        }
    }

    override fun observeCustomerByCard(originalTransactionId: String, request: LookupRequest): LiveData<Result> {
        return liveData {
            emit(Result.Idle.INSTANCE)
            val result: Result = try {
                // The refund body is built from the lookup request and sent against the original
                // transaction id.
                val refundRequest = DtoMapper.toLookupResult(request)
                val response = transport.refundOperation(originalTransactionId, refundRequest)
                Result.Success(UdsResult.Success(DtoMapper.toPurchaseInfo(response)))
            } catch (e: UdsException) {
                Result.Success(UdsResult.Error(e.getOperationError()))
            } catch (e: Throwable) {
                Result.Failure(e, null)
            }
            emit(result)
        }
    }

    override fun applyAmount(points: Double, doc: Receipt): Receipt {
        AppLogger.logVerbose("TAF", "UDSBonusSystem >> applyBonuses")
        // Without a prior Found lookup, the receipt is returned untouched.
        val state = bonusState ?: return doc
        val profile = state.customer
        val settings = state.settings
        val isApplyDiscount = settings.discountPolicy == BonusSettings.BonusType.APPLY_DISCOUNT
        val docSumTotal = Money.round(doc.sum, 2)
        AppLogger.logVerbose("TAF", "docSumTotal >> $docSumTotal")
        val docSumSubtotal = Money.round(doc.subtotal, 2)
        AppLogger.logVerbose("TAF", "docSumSubtotal >> $docSumSubtotal")
        // For example, 10 percent on a total of 200 gives a discount of 20. The discounted total
        // becomes 180 and is never allowed below zero.
        val udsDiscountRateSum = if (isApplyDiscount) profile.discountPercent * docSumTotal / 100 else 0.0
        AppLogger.logVerbose("TAF", "udsDiscountRateSum >> $udsDiscountRateSum")
        val docTotalSumWithUdsDiscount = if (isApplyDiscount) maxOf(docSumTotal - udsDiscountRateSum, 0.0) else docSumTotal
        AppLogger.logVerbose("TAF", "docTotalSumWithUdsDiscount >> $docTotalSumWithUdsDiscount")
        // The redemption cap is the smaller of the response limit and the profile limit, floored
        // at zero. For example, limits of 50 and 30 give 30.
        val maxScoresAvailable = Money.round(maxOf(minOf(state.maxRedeemable, profile.maxRedeemable), 0.0), 2)
        AppLogger.logVerbose("TAF", "maxScoresAvailable >> $maxScoresAvailable")
        // A phone lookup spends no points unless the settings allow points by phone.
        val finalScores = if (cashMode && !settings.isUsePointsByPhone) {
            0.0
        } else {
            // Requested points are clamped into the range from zero to the cap. Asking for 40 with
            // a cap of 30 gives 30, and a negative request gives 0.
            Money.round(maxOf(minOf(points, maxScoresAvailable), 0.0), 2)
        }
        AppLogger.logVerbose("TAF", "finalScores >> $finalScores")
        // For example, 30 points at 1.0 cash per point gives 30, so a discounted total of 180
        // leaves 150 to pay in cash.
        val scoresAsCash = Money.round(settings.cashPerPoint * finalScores, 2)
        AppLogger.logVerbose("TAF", "scoresAsCash >> $scoresAsCash")
        val totalCash = Money.round(docTotalSumWithUdsDiscount - scoresAsCash, 2)
        AppLogger.logVerbose("TAF", "totalCash >> $totalCash")

        doc.posCacheAmount = docSumTotal
        AppLogger.logVerbose("TAF", "doc.udsTotal >> ${doc.posCacheAmount}")
        doc.posCachePspRrn = finalScores
        AppLogger.logVerbose("TAF", "doc.udsScores >> ${doc.posCachePspRrn}")
        doc.paidAmount = totalCash
        AppLogger.logVerbose("TAF", "doc.udsCash >> ${doc.paidAmount}")

        // Exactly one of the two reference fields holds currentId. The phone goes to
        // posCacheZposRrn in phone mode, and the code goes to paymentRef otherwise.
        if (cashMode) {
            doc.posCacheZposRrn = currentId
            doc.paymentRef = null
        } else {
            doc.posCacheZposRrn = null
            doc.paymentRef = currentId
        }
        // For example, a subtotal of 200 and cash of 150 give a payableSubtotal of 50.
        doc.payableSubtotal = docSumSubtotal - totalCash
        AppLogger.logVerbose("TAF", "docSumSubtotal - totalCash >> ${docSumSubtotal - totalCash}")
        doc.applyDiscountPercentAll()

        // Linking follows the same SALE and RETURN_SALE rule as attachDocument, but the customer
        // may be created from the stored profile.
        clientLinker.findOrCreate(profile, cashMode, currentId, doc)?.let { customer ->
            when (doc.docType.type) {
                OperationType2.SALE -> doc.setTarget(customer)
                OperationType2.RETURN_SALE -> doc.setSource(customer)
                else -> {}
            }
        }
        return doc
    }

    override fun observeLoyalty(request: CalculationRequest): LiveData<Result> {
        return liveData {
            emit(Result.Idle.INSTANCE)
            val result: Result = try {
                // Starts a new operation on the service from the calculation request. Errors are
                // handled the same way as in observeCustomer.
                val saleRequest = DtoMapper.toSaleRequest(request)
                val response = transport.createOperation(saleRequest)
                Result.Success(UdsResult.Success(DtoMapper.toPurchaseInfo(response)))
            } catch (e: UdsException) {
                Result.Success(UdsResult.Error(e.getOperationError()))
            } catch (e: Throwable) {
                Result.Failure(e, null)
            }
            emit(result)
        }
    }

    override fun getSettings(): LiveData<Result> {
        return liveData {
            emit(Result.Idle.INSTANCE)
            val result: Result = try {
                // Requests global settings with no customer id. There is no UdsException branch
                // here, so every error becomes a Failure.
                val response = transport.getSettings(null)
                Result.Success(DtoMapper.toBonusSettings(response))
            } catch (e: Throwable) {
                Result.Failure(e, null)
            }
            emit(result)
        }
    }
}
