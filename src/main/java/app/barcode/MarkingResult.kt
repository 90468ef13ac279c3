/*
 * Sealed outcome of a marking request, either received or cancelled. Each variant's getBundle
 * returns the Bundle it was built with.
 */
package app.barcode;

import android.os.Bundle;

sealed class MarkingResult {
    abstract fun getBundle(): Bundle

    data class MarkingReceived(private val args: Bundle) : MarkingResult() {
        override fun getBundle(): Bundle = args
    }

    data class MarkingCancelled(private val args: Bundle) : MarkingResult() {
        override fun getBundle(): Bundle = args
    }

    private val extras: Bundle = Bundle()
}
