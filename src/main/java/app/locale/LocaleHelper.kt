package app.locale

import E0.a_2
import E0.h_2
import java.util.Locale

object LocaleHelper {
	fun getLocale(source: h_2): Locale {
		val localeObj = source.a()
		// Throws ClassCastException if source.a() returns anything but an a_2.
		return (localeObj as a_2).b()
	}
}
