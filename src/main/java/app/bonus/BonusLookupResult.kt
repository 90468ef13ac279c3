package app.bonus

import app.loyalty.BonusSettings

/**
 * The outcome of a bonus customer lookup: a registered customer with the settings and the most
 * points this purchase allows, a guest known only by phone (Empty), or no one for the phone or the
 * code.
 */
sealed class BonusLookupResult {
    class Found(val customer: CustomerProfile, val settings: BonusSettings, val maxRedeemable: Double) : BonusLookupResult()

    class Empty(val customer: CustomerProfile, val settings: BonusSettings, val maxRedeemable: Double) : BonusLookupResult()

    object NotFoundByPhone : BonusLookupResult()

    object NotFound : BonusLookupResult()
}
