/*
 * Collects characters from a keyboard-style barcode scanner into a buffer and delivers complete
 * scans to registered listeners. Keys arriving quickly are grouped into one scan. A scan ends
 * either on Enter, which notifies at once, or after a 200 ms pause, handled by the debounce
 * scheduler. Listeners sit in a copy-on-write set, so they can be added or removed while a
 * notification is iterating.
 */
package printer2

import android.app.Activity
import android.util.Log
import android.view.KeyEvent
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class HidBarcodeReader {
    companion object

    private val listeners = CopyOnWriteArraySet<TextCallback>()
    private val buffer = StringBuilder(200)
    private var debouncer = DebounceScheduler()

    private var lastKeyTime: Long = 0

    private fun appendChar(char: Char) {
        buffer.append(char)
    }

    private fun clearBuffer() {
        buffer.clear()
    }

    private fun notifyListeners(text: String) {
        if (text.isNotEmpty()) {
            listeners.forEach { listener ->
                listener.onResult(text)
            }
        }
    }

    /**
     * Non-cancellable, so a later debounce cannot abort the delayed notify. The buffer is cleared
     * only after the 200 ms wait, so keys arriving meanwhile are cleared too.
     */
    private suspend fun emitBarcode(text: String) {
        withContext(NonCancellable) {
            delay(200L)
            notifyListeners(text)
        }
        clearBuffer()
    }

    fun readKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            Log.d("BackgroundBarcode", "readKeyEvent: $event")
            val keyTimeMillis = System.currentTimeMillis()
            // Enter with an empty buffer falls through to the else branch, where its unicode char
            // is appended like any other key.
            if (event.keyCode == KeyEvent.KEYCODE_ENTER && buffer.isNotEmpty()) {
                notifyListeners(buffer.toString())
                clearBuffer()
                debouncer.cancelJob()
                debouncer.cancelScope()
                // A fresh scheduler is needed because cancelScope leaves the old scope unable to
                // launch new jobs.
                debouncer = DebounceScheduler()
                return true
            } else if (event.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || event.keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                return true
            } else {
                val unicode = event.unicodeChar.toChar()
                if ((unicode != Char.MIN_VALUE)) {
                    // Keys arriving within 200 ms of each other are treated as one scan
                    if (keyTimeMillis - lastKeyTime < 200) {
                        appendChar(unicode)
                        debouncer.schedule(200) {
                            if (buffer.isNotEmpty()) {
                                emitBarcode(buffer.toString())
                            }
                        }
                    } else {
                        // The first key of a scan schedules nothing, so a lone character waits for
                        // the next key or Enter.
                        clearBuffer()
                        appendChar(unicode)
                    }
                    lastKeyTime = keyTimeMillis
                }
            }
            return true
        }
        return false
    }

    fun addListener(hidBarcodeListener: TextCallback) {
        listeners.add(hidBarcodeListener)
    }

    fun attachTo(activity: Activity) {
        // Rebuilds the event with the listener's keyCode; the callback's return value tells the
        // view whether the key was consumed.
        activity.window.decorView.setOnKeyListener { v, keyCode, event ->
            val keyEvent =
                KeyEvent(event.downTime, event.eventTime, event.action, keyCode, event.repeatCount, event.metaState)
            readKeyEvent(keyEvent)
        }
    }

    fun removeListener(hidBarcodeListener: TextCallback) {
        listeners.remove(hidBarcodeListener)
    }
}
