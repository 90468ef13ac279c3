package app.bonus2

import app.bonus.CustomerProfile
import app.loyalty.BonusSettings
import app.model.Client
import printer2.Money
import com.mellelor.pos.lib.LibUtils

/**
 * The store's own bonus program works on the store's clients: a client is shown in the loyalty
 * dialog as a bonus customer, and how much of a sum its bonuses may pay follows the settings.
 */
object CustomerMapper {
    /**
     * The client as a bonus customer: its id, first phone, name, bonus balance, discount and
     * cashback percent and uds id.
     */
    @JvmStatic
    fun toProfile(client: Client): CustomerProfile {
        val phone = client.phones?.firstOrNull()?.toString()?.takeIf { it.isNotEmpty() }
        return CustomerProfile(
            client.id,
            phone,
            client.name,
            client.bonusBalance,
            client.discount.toDouble(),
            client.cashbackRate.toDouble(),
            false,
            client.udsId,
        )
    }

    /**
     * The most bonuses the client may spend on sum: its balance, but no more than
     * maxScoresDiscount percent of the sum, and never below zero.
     */
    @JvmStatic
    fun calculateMaxRedeemable(client: Client, settings: BonusSettings, sum: Double): Double {
        val limit = sum * settings.maxScoresDiscount / 100.0
        return Money.round(maxOf(minOf(client.bonusBalance, limit), 0.0), 2)
    }
}

/**
 * The own bonus program's settings from the app settings: the most of a receipt bonuses may pay
 * (percent) and what one bonus is worth (the redemption rate, percent of one unit of money).
 * Bonuses are spent as a discount; no lookup by phone of another service is involved.
 */
fun mellelorSettings(): BonusSettings = BonusSettings(
    LibUtils.getBonusMaxRate().toDouble(),
    BonusSettings.BonusType.APPLY_DISCOUNT,
    true,
    true,
    0.0,
    null,
    null,
    LibUtils.getBonusRedemptionRate() / 100.0,
)
