package app.customer

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.api.NotFoundException
import app.api.UdsException
import app.api.UdsService
import app.bonus.BonusService
import app.bonus.model.BonusQuery
import app.bonus.model.BonusResult
import app.bonus.model.BonusSettings
import app.bonus.model.CalculationRequest
import app.bonus.model.LookupRequest
import app.bonus.model.OperationResult
import app.log.AppLogger
import app.model.Receipt
import app.model2.OperationType2
import app.util.Formatter
import result.model.Result
import uds.dto.toBonusSettings
import uds.dto.toCustomerProfile
import uds.dto.toGuestProfile
import uds.dto.toLookupResult
import uds.dto.toPurchaseInfo
import uds.dto.toSaleRequest

class UdsBonusSystem(
    private val transport: UdsService,
    private val enabled: Boolean = true,
    private val tag: String? = "UDS",
    private val clientLinker: ClientResolver = CustomerRepository.instance
) : BonusService {

    companion object

    /**
     * This state is written by calculateBonus and read by applyAmount, so the lookup must complete
     * before points are applied.
     */
    private var bonusState: BonusResult.QueryResult? = null
    private var cashMode: Boolean = false
    private var currentId: String = ""

    override fun calculateBonus(query: BonusQuery, requestedPoints: Double): LiveData<Result> {
        return liveData {
            // Idle is emitted before the network call, so observers see a pending state first.
            emit(Result.Idle)
            val result = runCatching {
                val saleResponse = when (query) {
                    is BonusQuery.ByCode -> transport.findCustomerByCode(query.code, requestedPoints)
                    is BonusQuery.ByPhone -> transport.findCustomerByPhone(query.phone, requestedPoints)
                }
                val customer = saleResponse.toCustomerProfile()
                if (customer != null) {
                    val settings = transport.getSettings(customer.customerId).toBonusSettings()
                    // A response with no purchase block allows zero points.
                    val maxPoints = saleResponse.purchase?.maxPoints ?: 0.0
                    BonusResult.QueryResult(customer, settings, maxPoints)
                } else {
                    // The guest fallback exists only for phone lookups. A code that resolves to no
                    // customer is always not-found.
                    if (query is BonusQuery.ByPhone) {
                        val guest = saleResponse.toGuestProfile() ?: throw NotFoundException()
                        val settings = transport.getSettings(null).toBonusSettings()
                        val maxPoints = saleResponse.purchase?.maxPoints ?: 0.0
                        BonusResult.GuestQueryResult(guest, settings, maxPoints)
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
                        // A missing customer is reported as Success with a NotFound value, so
                        // observers can tell "no such customer" apart from a transport failure.
                        it is NotFoundException && query is BonusQuery.ByPhone -> Result.Success(BonusResult.NotFoundByPhone)
                        it is NotFoundException && query is BonusQuery.ByCode -> Result.Success(BonusResult.NotFoundByCode)
                        else -> Result.Failure(it)
                    }
                }
            )
            // Only a registered customer's result is kept for applyAmount. Guest, not-found and
            // failed lookups leave the previous bonusState, cashMode and currentId in place. A
            // phone lookup sets cashMode; a code lookup clears it.
            if (result is Result.Success && result.value is BonusResult.QueryResult) {
                bonusState = result.value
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
     * The receipt is reset to a no-points state: the whole rounded total is paid as cash and no
     * card is set.
     */
    override fun attachDocument(phone: String, doc: Receipt): Receipt {
        val normalized = DocumentUtils.normalizePhone(phone)
        val total = Formatter.round(doc.sum, 2)
        doc.udsTotal = total
        doc.udsScores = 0.0
        doc.udsCash = total
        doc.udsPhone = normalized
        doc.udsCard = null
        clientLinker.findByPhone(normalized)?.let { customer ->
            when (doc.docType.operationType) {
                OperationType2.SALE -> doc.setSaleCustomer(customer)
                OperationType2.RETURN_SALE -> doc.setReturnCustomer(customer)
                else -> {}
            }
        }
        return doc
    }

    override fun observeCustomer(id: String): LiveData<Result> {
        return liveData {
            emit(Result.Idle)
            val result: Result = try {
                val response = transport.getOperation(id)
                Result.Success(OperationResult.Found(response.toPurchaseInfo()))
            } catch (e: UdsException) {
                // An error raised by the service becomes a Success carrying an Error value. Any
                // other throwable is a Failure. UdsException must be caught before Throwable.
                Result.Success(OperationResult.Error(e.operationError))
            } catch (e: Throwable) {
                Result.Failure(e)
            }
            emit(result)
        }
    }

    override fun observeCustomerByCard(originalTransactionId: String, request: LookupRequest): LiveData<Result> {
        return liveData {
            emit(Result.Idle)
            val result: Result = try {
                val refundRequest = request.toLookupResult()
                val response = transport.refundOperation(originalTransactionId, refundRequest)
                Result.Success(OperationResult.Found(response.toPurchaseInfo()))
            } catch (e: UdsException) {
                Result.Success(OperationResult.Error(e.operationError))
            } catch (e: Throwable) {
                Result.Failure(e)
            }
            emit(result)
        }
    }

    override fun applyAmount(points: Double, doc: Receipt): Receipt {
        AppLogger.logVerbose("TAF", "UDSBonusSystem >> applyBonuses")
        // Without a prior successful customer lookup, the receipt is returned untouched.
        val state = bonusState ?: return doc
        val profile = state.profile
        val settings = state.settings
        val isApplyDiscount = settings.type == BonusSettings.BonusType.APPLY_DISCOUNT
        val docSumTotal = Formatter.round(doc.sum, 2)
        AppLogger.logVerbose("TAF", "docSumTotal >> $docSumTotal")
        val docSumSubtotal = Formatter.round(doc.subtotal, 2)
        AppLogger.logVerbose("TAF", "docSumSubtotal >> $docSumSubtotal")
        // Example: sum 1000 and discountPercent 5 give 50 off, leaving 950. With maxPoints 300,
        // balance 200 and 150 points requested, 150 points are spent. At cashPerPoint 1 they are
        // worth 150, so udsCash is 800.
        val udsDiscountRateSum = if (isApplyDiscount) profile.discountPercent * docSumTotal / 100 else 0.0
        AppLogger.logVerbose("TAF", "udsDiscountRateSum >> $udsDiscountRateSum")
        // The total is clamped at zero, so a discount above 100% cannot make it negative.
        val docTotalSumWithUdsDiscount = if (isApplyDiscount) maxOf(docSumTotal - udsDiscountRateSum, 0.0) else docSumTotal
        AppLogger.logVerbose("TAF", "docTotalSumWithUdsDiscount >> $docTotalSumWithUdsDiscount")
        // Points are capped by both the purchase limit and the balance, then floored at zero. A
        // negative balance therefore allows nothing.
        val maxScoresAvailable = Formatter.round(maxOf(minOf(state.maxPoints, profile.bonusBalance), 0.0), 2)
        AppLogger.logVerbose("TAF", "maxScoresAvailable >> $maxScoresAvailable")
        // In cash mode, when the settings forbid partial payment, no points are spent, whatever
        // amount was requested.
        val finalScores = if (cashMode && !settings.canPayPartially) {
            0.0
        } else {
            Formatter.round(maxOf(minOf(points, maxScoresAvailable), 0.0), 2)
        }
        AppLogger.logVerbose("TAF", "finalScores >> $finalScores")
        val scoresAsCash = Formatter.round(settings.cashPerPoint * finalScores, 2)
        AppLogger.logVerbose("TAF", "scoresAsCash >> $scoresAsCash")
        val totalCash = Formatter.round(docTotalSumWithUdsDiscount - scoresAsCash, 2)
        AppLogger.logVerbose("TAF", "totalCash >> $totalCash")

        doc.udsTotal = docSumTotal
        AppLogger.logVerbose("TAF", "doc.udsTotal >> ${doc.udsTotal}")
        doc.udsScores = finalScores
        AppLogger.logVerbose("TAF", "doc.udsScores >> ${doc.udsScores}")
        doc.udsCash = totalCash
        AppLogger.logVerbose("TAF", "doc.udsCash >> ${doc.udsCash}")

        // Only one of phone and card is set, matching how the customer was found.
        if (cashMode) {
            doc.udsPhone = currentId
            doc.udsCard = null
        } else {
            doc.udsPhone = null
            doc.udsCard = currentId
        }
        // Example: subtotal 1000 with udsCash 800 gives payableSubtotal 200.
        doc.payableSubtotal = docSumSubtotal - totalCash
        AppLogger.logVerbose("TAF", "docSumSubtotal - totalCash >> ${docSumSubtotal - totalCash}")
        doc.applyDiscountPercentAll()

        clientLinker.findOrCreate(profile, cashMode, currentId, doc)?.let { customer ->
            when (doc.docType.operationType) {
                OperationType2.SALE -> doc.setSaleCustomer(customer)
                OperationType2.RETURN_SALE -> doc.setReturnCustomer(customer)
                else -> {}
            }
        }
        return doc
    }

    override fun observeLoyalty(request: CalculationRequest): LiveData<Result> {
        return liveData {
            emit(Result.Idle)
            val result: Result = try {
                val saleRequest = request.toSaleRequest()
                val response = transport.createOperation(saleRequest)
                Result.Success(OperationResult.Found(response.toPurchaseInfo()))
            } catch (e: UdsException) {
                Result.Success(OperationResult.Error(e.operationError))
            } catch (e: Throwable) {
                Result.Failure(e)
            }
            emit(result)
        }
    }

    override fun getSettings(): LiveData<Result> {
        return liveData {
            emit(Result.Idle)
            val result: Result = try {
                val response = transport.getSettings(null)
                Result.Success(response.toBonusSettings())
            } catch (e: Throwable) {
                Result.Failure(e)
            }
            emit(result)
        }
    }
}
