/*
 * Finds a code inside scanned text by running three BarcodeValidator patterns in a fixed order. It
 * strips each pattern's prefix and returns the first candidate that BarcodeValidator.isValidGtin14
 * accepts.
 */
package app.barcode;

import printer2.BarcodeValidator;

object CodeExtractor {

    @JvmStatic
    fun extractCode(s: String?): String {
        // Null or empty input yields an empty string, as does input with no accepted candidate;
        // the result is never null.
        if (s.isNullOrEmpty()) return ""

        // 1) совпадения первого шаблона: отбрасываем 4-символьный префикс
        BarcodeValidator.GTIN_AI01_PATTERN.matcher(s).let { m ->
            while (m.find()) {
                val candidate = m.group().substring(4)
                if (BarcodeValidator.isValidGtin14(candidate)) return candidate
            }
        }

        // 2) совпадения второго шаблона: отбрасываем 2-символьный префикс
        BarcodeValidator.GTIN_PREFIX_PATTERN.matcher(s).let { m ->
            while (m.find()) {
                val candidate = m.group().substring(2)
                if (BarcodeValidator.isValidGtin14(candidate)) return candidate
            }
        }

        // 3) совпадения третьего шаблона проверяются целиком
        BarcodeValidator.DATE_14_PREFIX_PATTERN.matcher(s).let { m ->
            while (m.find()) {
                val candidate = m.group()
                if (BarcodeValidator.isValidGtin14(candidate)) return candidate
            }
        }
        // Reached only when none of the three passes finds an accepted candidate.
        return ""
    }
}
