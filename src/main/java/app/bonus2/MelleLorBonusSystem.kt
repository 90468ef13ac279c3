/*
 * Implements the bonus service for one loyalty system. Settings come from an injected provider,
 * and customers come from a local client cache. Each LiveData method emits Result.Idle first and
 * then one final result, so observers see progress before the outcome. calculateBonus finds a
 * client by phone and reports how much they can redeem. applyAmount writes the spent points,
 * discount and earned cashback into a receipt for the client given to the constructor.
 */
package app.bonus2

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.bonus.BonusService
import app.bonus.BonusQuery
import app.loyalty.BonusSettings
import app.bonus.CalculationRequest
import app.bonus.BonusLookupResult
import uds.UdsResult
import app.bonus.LookupRequest
import uds.PurchaseInfo
import com.mellelor.pos.lib.LibUtils
import app.log.AppLogger
import app.model.Client
import app.model.Receipt
import app.model2.OperationType2
import result.model.Result
import printer2.Money
import printer2.LibCache
import kotlin.math.max
import kotlin.math.min

/**
 * When bonusSettings is null, applyAmount returns the receipt unchanged.
 */
class MelleLorBonusSystem @JvmOverloads constructor(
    private val bonusSettings: Client? = null,
    private val settingsProvider: () -> BonusSettings = ::mellelorSettings,
    private val bonusEnabled: () -> Boolean = { LibUtils.getBonusEnabled() == true },
) : BonusService {

    companion object {}

    override fun getSettings(): LiveData<Result> {
        return liveData {
            emit(Result.Idle.INSTANCE)
            // settingsProvider is called inside the builder, so settings are read when the
            // LiveData becomes active, not when getSettings is called.
            emit(Result.Success(settingsProvider()))
        }
    }

    override fun observeCustomer(id: String): LiveData<Result> =
        unsupportedLiveData()

    override fun observeCustomerByCard(
        originalTransactionId: String,
        request: LookupRequest,
    ): LiveData<Result> =
        unsupportedLiveData()

    // The request is ignored, and the result is always a success with a fixed PurchaseInfo.
    override fun observeLoyalty(request: CalculationRequest): LiveData<Result> = liveData {
        emit(Result.Idle.INSTANCE)
        emit(Result.Success(UdsResult.Success(PurchaseInfo(""))))
    }

    override fun calculateBonus(query: BonusQuery, amount: Double): LiveData<Result> = liveData {
        emit(Result.Idle.INSTANCE)

        val currentSettings = settingsProvider()
        // Only phone queries can find a client; a ByCode query always gives NotFound. The
        // redeemable limit is worked out from the amount passed in.
        val calculation = when (query) {
            is BonusQuery.ByPhone -> {
                val client = LibCache.findClientByPhone(query.phone)
                if (client != null) {
                    BonusLookupResult.Found(
                        CustomerMapper.toProfile(client),
                        currentSettings,
                        CustomerMapper.calculateMaxRedeemable(client, currentSettings, amount),
                    )
                } else {
                    BonusLookupResult.NotFoundByPhone
                }
            }

            is BonusQuery.ByCode -> BonusLookupResult.NotFound
        }

        emit(Result.Success(calculation))
    }

    override fun applyAmount(amountCents: Double, doc: Receipt): Receipt {
        AppLogger.logVerbose("TAF", "MelleLorBonusSystem >> applyBonuses")

        val client = bonusSettings ?: return doc
        val settings = settingsProvider()

        // All amounts are kept at two decimal places
        val price = Money.round(doc.getSum(), 2)
        // The requested points are capped at the client's limit and floored at zero. For example,
        // a request of 500 with a limit of 300 spends 300, and a request of -5 spends 0.
        val spentAmount = Money.round(
            max(min(amountCents, CustomerMapper.calculateMaxRedeemable(client, settings, price)), 0.0),
            2
        )

        // The discount is rounded down, so it never rounds above cashPerPoint times the points.
        // For example, 0.5 per point with 300 points gives 150, so a sum of 1000 becomes 850, and
        // a 5 percent cashbackRate earns 42.5.
        val bonusDiscount = Money.roundDown(settings.cashPerPoint * spentAmount, 2)
        val newSubtotal = Money.round(price - bonusDiscount, 2)
        val bonusIncomeAmount = Money.round(client.cashbackRate * newSubtotal / 100.0, 2)

        doc.setBonusSpent(spentAmount)
        doc.setBonusDiscount(bonusDiscount)
        // The label is "bonus" when loyaltyType is null or empty.
        val label = client.loyaltyType?.ifEmpty { "bonus" } ?: "bonus"
        doc.setBonusToApply(bonusDiscount, label)
        doc.distributeBonuses(spentAmount, bonusDiscount, bonusIncomeAmount)
        doc.recalculate()

        // On a sale the client becomes the target, and on a return the client becomes the source.
        // Other operation types leave both unset.
        when (doc.docType.type) {
            OperationType2.SALE -> doc.setTarget(client)
            OperationType2.RETURN_SALE -> doc.setSource(client)
            else -> Unit
        }

        return doc
    }

    // Emits progress, then an error for operations this bonus system does not support
    private fun unsupportedLiveData(): LiveData<Result> = liveData {
        emit(Result.Idle.INSTANCE)
        emit(Result.Failure(UnsupportedOperationException("mellelor: unsupported operation"), null))
    }
}
