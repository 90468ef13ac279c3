/*
 * Converts a Compose text locale to the java.util.Locale it wraps, through platformLocale.
 */
package app.locale

import androidx.compose.ui.text.intl.Locale as IntlLocale
import java.util.Locale

object LocaleHelper {
	fun getLocale(source: IntlLocale): Locale {
		val localeObj = source.platformLocale
		return localeObj
	}
}
