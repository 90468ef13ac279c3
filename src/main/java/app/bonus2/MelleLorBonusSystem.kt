package app.bonus2

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.bonus.BonusService
import bonusmodel.BonusQuery
import bonusmodel.BonusSettings
import bonusmodel.CalculationRequest
import bonusmodel.CalculationResult
import bonusmodel.LoyaltyResult
import bonusmodel.LookupRequest
import bonusmodel.PurchaseInfo
import com.mellelor.pos.lib.LibUtils
import app.log.AppLogger
import app.model.Client
import app.model.Receipt
import app.model2.OperationType2
import result.model.Result
import util.Formatter
import util.findClientByPhone
import kotlin.math.max
import kotlin.math.min

class MelleLorBonusSystem(
    private val bonusSettings: Client? = null,
    private val settingsProvider: () -> BonusSettings = ::mellelorSettings,
    private val bonusEnabled: () -> Boolean = { LibUtils.getBonusEnabled() == true },
) : BonusService {

    companion object

    override val settings: LiveData<Result>
        get() = liveData {
            emit(Result.Progress)
            emit(Result.Data(settingsProvider()))
        }

    override fun observeCustomer(id: String): LiveData<Result> =
        unsupportedLiveData()

    override fun observeCustomerByCard(
        originalTransactionId: String,
        request: LookupRequest,
    ): LiveData<Result> =
        unsupportedLiveData()

    override fun observeLoyalty(request: CalculationRequest): LiveData<Result> = liveData {
        emit(Result.Progress)
        emit(Result.Data(LoyaltyResult.Success(PurchaseInfo(""))))
    }

    override fun calculateBonus(query: BonusQuery, amount: Double): LiveData<Result> = liveData {
        emit(Result.Progress)

        val currentSettings = settingsProvider()
        val calculation = when (query) {
            is BonusQuery.ByPhone -> {
                val client = findClientByPhone(query.phone)
                if (client != null) {
                    CalculationResult.Bonus(
                        customerId = clientId(client),
                        settings = currentSettings,
                        bonusAmount = bonusAmount(client, currentSettings, amount),
                    )
                } else {
                    // An unknown phone yields Empty, kept distinct from None for an empty query.
                    CalculationResult.Empty
                }
            }

            is BonusQuery.Empty -> CalculationResult.None
        }

        emit(Result.Data(calculation))
    }

    override fun applyAmount(amountCents: Double, doc: Receipt): Receipt {
        AppLogger.logVerbose("TAF", "MelleLorBonusSystem >> applyBonuses")

        // Without a client the receipt is returned unchanged and settings are never read.
        val client = bonusSettings ?: return doc
        val settings = settingsProvider()

        // All amounts are kept at two decimal places
        val price = Formatter.round(doc.getSum(), 2)
        // The requested amount is clamped between zero and the bonus available for the receipt
        // sum: asking 500 with 300 available spends 300, and a negative request spends 0.
        val spentAmount = Formatter.round(
            max(min(amountCents, bonusAmount(client, settings, price)), 0.0),
            2
        )

        // Rounding down keeps the discount from exceeding rate times spent amount by a rounding
        // cent.
        val bonusDiscount = Formatter.roundDown(settings.bonusRate * spentAmount, 2)
        val newSubtotal = Formatter.round(price - bonusDiscount, 2)
        // Cashback is a percentage of the subtotal after the discount: a rate of 5 on 95.00 gives
        // 4.75.
        val bonusIncomeAmount = Formatter.round(client.cashbackRate * newSubtotal / 100.0, 2)

        doc.setBonusSpent(spentAmount)
        doc.setBonusDiscount(bonusDiscount)
        // A null or empty loyalty type falls back to "bonus".
        val label = client.loyaltyType?.ifEmpty { "bonus" } ?: "bonus"
        doc.setBonusDiscountLabel(bonusDiscount, label)
        doc.distributeDiscount(spentAmount, bonusDiscount, bonusIncomeAmount)
        // Totals are recalculated after the discount is distributed, before sale or return
        // handling runs.
        doc.recalc()

        when (doc.docType.operationType) {
            OperationType2.SALE -> doc.applyBonusSale(client)
            OperationType2.RETURN_SALE -> doc.applyBonusReturn(client)
            else -> Unit
        }

        return doc
    }

    // Emits progress, then an error for operations this bonus system does not support
    private fun unsupportedLiveData(): LiveData<Result> = liveData {
        emit(Result.Progress)
        emit(Result.Error(UnsupportedOperationException("mellelor: unsupported operation")))
    }
}
