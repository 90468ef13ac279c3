package printer2

import app.log.AppLogger

/**
 * Notes a barcode a screen received, with where it came from (screen and reader), in the app log.
 */
object BarcodeLogger {
    fun logBarcode(source: String, barcode: String) {
        AppLogger.logInfo("Barcode", "$source: $barcode")
    }
}
