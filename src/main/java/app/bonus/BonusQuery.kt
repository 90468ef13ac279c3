package app.bonus

/**
 * What the cashier typed to find a bonus customer: a phone number, or a card/QR code.
 */
sealed class BonusQuery {
    class ByPhone(val phone: String) : BonusQuery()

    class ByCode(val code: String) : BonusQuery()
}
