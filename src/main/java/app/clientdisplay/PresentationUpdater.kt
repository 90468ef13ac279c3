/*
 * Declares what a presentation controller offers: taking a context, reacting to configuration
 * changes, dismissing, choosing content and locating a display. Content is one of three kinds: a
 * receipt built from sale items, an idle state or a splash. DisplayFinder provides a shared static
 * lookup of the presentation display that implementations can call.
 */
package app.clientdisplay

import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.util.Log
import android.view.Display
import app.analytics.EventTracker
import app.model.SaleItem
import com.mellelor.pos.lib.LibApp

interface PresentationUpdater {

    fun attachContext(context: Context)

    fun onConfigChanged(newConfig: Configuration)

    fun dismiss()

    fun setContent(content: PresentationContent)

    fun findDisplay(): Display?

    sealed class PresentationContent {

        data class ReceiptContent(
            val items: List<SaleItem>
        ) : PresentationContent()

        object IdleContent : PresentationContent()

        object SplashContent : PresentationContent()
    }


    abstract class DisplayFinder {
        companion object {

            // Returns the first display suited for presentations, or null if none is attached.
            @JvmStatic
            fun findDisplay(updater: PresentationUpdater): Display? {
                try {
                    // With no application context the block is skipped and the method returns
                    // null.
                    LibApp.getAppContext()?.also { context ->
                        val manager =
                            context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                        // Only displays in the presentation category are listed, and the first of
                        // them is taken.
                        val displays =
                            manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
                        if (displays.isNotEmpty()) {
                            return displays[0]
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in the lookup is sent to EventTracker with its message and
                    // logged, and then null is returned, so callers see a failure the same way as
                    // a missing display.
                    EventTracker.trackEvent(
                        "papp_client_display_error",
                        mapOf("error" to e.message, "fun" to "getDisplay"),
                        null
                    )
                    Log.e("PresentationUpdaterImpl", "getDisplay", e)
                }
                return null
            }
        }
    }

}
