@file:JvmName("MoneyFormat")

package printer2

/**
 * The Kotlin forms of the Money formatters that the client display calls as functions.
 */
fun Money(value: Double): String = Money.format(value)

fun formatAmount(value: Double, digits: Int): String = Money.formatAmount(value, digits)

fun formatQuantity(value: Double, digits: Int, unit: String?): String = Money.formatQuantity(value, digits, unit)
