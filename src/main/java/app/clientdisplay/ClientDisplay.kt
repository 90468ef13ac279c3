/*
 * Drives a Presentation on a secondary screen that shows a splash image, a receipt of the current
 * products with their total, or nothing at all. The mode is read again from preferences by
 * resolveViewMode and stored in viewMode. It decides the layout here and the row styling handed to
 * ReceiptAdapter. Products arrive through updateContents or showIdle, or from the saved bundle in
 * onCreate, are kept in contents and are pushed to the adapter by updateReceipt. The receipt
 * layout is inflated once and reused until resetReceiptView drops it; the splash view is inflated
 * lazily, once per object.
 */
package app.clientdisplay

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.analytics.ErrorReporter
import app.dialog3.getSecondDisplayMode
import com.mellelor.pos.R
import com.mellelor.pos.lib.LibApp
import printer2.Money

class ClientDisplay(context: Context, display: Display) :
    Presentation(context, display) {

    /**
     * Root of the inflated receipt layout. It is null until the first inflateReceipt and again
     * after resetReceiptView, and either case makes refreshReceipt inflate anew.
     */
    private var receiptView: View? = null
    /**
     * These views are set by bindViews from the current receiptView and keep pointing at the old
     * layout until a new one is bound.
     */
    private var itemsList: RecyclerView? = null
    private var totalView: TextView? = null
    private var receiptContainer: LinearLayout? = null
    private var titleView: TextView? = null
    /**
     * Current products. updateContents replaces its items in place, and it is saved to and
     * restored from the instance state bundle.
     */
    private var contents: ProductList? =
        null

    /**
     * One adapter lives as long as the presentation. Each newly inflated list is attached to this
     * same instance, so items and mode carry over.
     */
    private val adapter: ReceiptAdapter by lazy {
        ReceiptAdapter()
    }

    init {
        ErrorReporter.logEvent("ClientDisplay init", emptyMap<Any, Any>(), null)
        // With cancelling off, a back press does not close the presentation; it is only hidden or
        // dismissed from code.
        setCancelable(false)
    }

    private val displayResources by lazy {
        context.resources
    }

    private fun bindViews(view: View) {
        titleView = view.findViewById<TextView>(R.id.tvTitle).apply {
            text = displayResources.getString(R.string.app_name)
        }
        receiptContainer = view.findViewById(R.id.receiptContainer)
        itemsList = view.findViewById<RecyclerView>(R.id.itemsList).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@ClientDisplay.adapter
        }
        totalView = view.findViewById(R.id.tvTotal)
    }

    /**
     * The codes match the stored second display setting read in resolveViewMode: 0 compact, 1
     * large, 2 medium, 3 splash, 4 hidden. Compact and medium share a 30 sp font, and large uses
     * 60 sp.
     */
    sealed class ViewMode(val code: Int) {
        sealed class ReceiptMode(val fontSize: Float, code: Int) : ViewMode(code) {
            class CompactReceiptMode : ReceiptMode(fontSize = 30f, code = 0)
            class LargeReceiptMode : ReceiptMode(fontSize = 60f, code = 1)
            class MediumReceiptMode : ReceiptMode(fontSize = 30f, code = 2)
        }

        object SplashMode : ViewMode(code = 3)
        object HiddenMode : ViewMode(code = 4)
    }

    /**
     * Stays compact until onCreate, or syncViewMode inside updateContents, reads preferences.
     */
    private var viewMode: ViewMode = ViewMode.ReceiptMode.CompactReceiptMode()

    /**
     * Inflated on the first showSplash and reused for every later splash.
     */
    private val splashView by lazy { inflateSplash(context, this) }

    // Maps the stored second display setting to a view mode; unknown values hide the display.
    private fun resolveViewMode(): ViewMode {
        return when (LibApp.getPreferences()?.getSecondDisplayMode()) {
            ViewMode.ReceiptMode.CompactReceiptMode().code -> ViewMode.ReceiptMode.CompactReceiptMode()
            ViewMode.ReceiptMode.LargeReceiptMode().code -> ViewMode.ReceiptMode.LargeReceiptMode()
            ViewMode.ReceiptMode.MediumReceiptMode().code -> ViewMode.ReceiptMode.MediumReceiptMode()
            ViewMode.SplashMode.code -> ViewMode.SplashMode
            else -> ViewMode.HiddenMode
        }
    }

    /**
     * True when there are no products or the mode is SplashMode. A null contents counts as not
     * empty, so in that case only the mode can force the splash.
     */
    private fun shouldShowSplash(): Boolean = contents?.items?.isEmpty() == true
            || viewMode == ViewMode.SplashMode

    /**
     * Reads the mode and renders it; receipt modes still fall back to the splash while the list is
     * empty.
     */
    private fun applyViewMode() {
        Log.d(TAG, "setupDisplayedContent: ")
        viewMode = resolveViewMode()
        when (viewMode) {
            is ViewMode.SplashMode -> showSplash()
            is ViewMode.ReceiptMode -> if (shouldShowSplash()) showSplash() else refreshReceipt()
            is ViewMode.HiddenMode -> hide()
        }
    }

    /**
     * Inflates without a parent, since setContentView attaches the view later. The launch icon is
     * loaded through VectorDrawableCompat with the presentation's resources and theme.
     */
    private fun inflateSplash(context: Context, display: ClientDisplay): View {
        val splashView = LayoutInflater.from(context)
            .inflate(R.layout.splash_view, null)
        splashView.findViewById<ImageView>(R.id.image).setImageDrawable(
            VectorDrawableCompat.create(
                display.displayResources, R.drawable.launch_icon, context.theme
            )
        )
        return splashView
    }

    /**
     * Builds the receipt from scratch. The view must be set as content and bound before
     * updateReceipt runs, because updateReceipt works through the bound fields.
     */
    private fun inflateReceipt() {
        Log.d(TAG, "createReceiptView: ")
        receiptView = LayoutInflater.from(context).inflate(R.layout.client_receipt, null)

        receiptView?.also { view ->
            setContentView(view)
            bindViews(view)
            updateReceipt(view)
            ErrorReporter.logEvent("ClientDisplay createReceiptView", emptyMap<Any, Any>(), null)
        }
    }

    /**
     * Medium layout: the item list is gone and the container fills the screen with its content
     * centered, so only the total remains.
     */
    private fun layoutCentered() {
        itemsList?.visibility = View.GONE
        receiptContainer?.apply {
            visibility = View.VISIBLE
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Compact layout: the list is shown and the container wraps its content, centered
     * horizontally.
     */
    private fun layoutReceiptTop() {
        itemsList?.visibility = View.VISIBLE
        receiptContainer?.apply {
            visibility = View.VISIBLE
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Large layout: the container gets the same settings as in compact, applied before the list is
     * made visible.
     */
    private fun layoutReceiptBottom() {
        receiptContainer?.apply {
            visibility = View.VISIBLE
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        itemsList?.visibility = View.VISIBLE
    }

    /**
     * Requires viewMode to be a ReceiptMode, since the cast throws otherwise. The adapter gets the
     * mode first, so rows rebound later use its font size.
     */
    private fun showReceiptMode() {
        Log.d(TAG, "showReceiptMode: ")
        val receiptMode = viewMode as ViewMode.ReceiptMode
        adapter.mode = receiptMode
        if (receiptMode is ViewMode.ReceiptMode.CompactReceiptMode) {
            layoutReceiptTop()
        } else if (receiptMode is ViewMode.ReceiptMode.LargeReceiptMode) {
            layoutReceiptBottom()
        } else if (receiptMode is ViewMode.ReceiptMode.MediumReceiptMode) {
            layoutCentered()
        }
        if (shouldShowSplash()) {
            showSplash()
        }
    }

    /**
     * Reuses the bound receipt view if one exists. Otherwise it inflates and binds a new view, and
     * that path also updates it.
     */
    private fun refreshReceipt() {
        Log.d(TAG, "showReceipt: ")
        receiptView?.also { view ->
            updateReceipt(view)
        } ?: kotlin.run {
            inflateReceipt()
        }
    }

    /**
     * Order matters: the mode and layout are set first, then the items and total, then the rows
     * are rebound and the receipt is put on screen.
     */
    private fun updateReceipt(view: View) {
        Log.d(TAG, "updateReceiptContent: ")
        showReceiptMode()
        contents?.also { receipt ->
            adapter.items = receipt.items
            // The total is summed from the items just given to the adapter; for example, lines
            // costing 2.50 and 4.00 show Money(6.5).
            totalView?.text = Money(adapter.getTotal())
        }
        // Scrolls to the last row so the newest item is in view.
        itemsList?.scrollToPosition(adapter.itemCount - 1)
        adapter.notifyDataSetChanged()
        setContentView(view)
    }

    /**
     * Stores the freshly read mode and reports whether it differed. Equality is by reference:
     * SplashMode and HiddenMode are objects, but each receipt mode is a new instance, so a receipt
     * mode always counts as a change.
     */
    private fun syncViewMode(): Boolean {
        val mode = resolveViewMode()
        val changed = viewMode != mode
        if (changed) {
            viewMode = mode
        }

        return changed
    }

    /**
     * Forgets the receipt view so the next refreshReceipt inflates and binds a new one; the views
     * already bound are left as they are.
     */
    fun resetReceiptView() {
        Log.d(TAG, "changeConfig: ")
        receiptView = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate: ")
        // Products saved by onSaveInstanceState are restored first. With none saved, an empty list
        // makes a receipt mode start on the splash.
        if (savedInstanceState != null) {
            contents = savedInstanceState.getParcelable("contents")
        }
        if (contents == null) {
            contents = ProductList(emptyList())
        }
        applyViewMode()
        ErrorReporter.logEvent("ClientDisplay onCreate", emptyMap<Any, Any>(), null)
    }

    /**
     * Stores the products under the key that onCreate reads, so they survive recreation of the
     * presentation.
     */
    override fun onSaveInstanceState(): Bundle {
        val bundle = super.onSaveInstanceState()
        contents?.also {
            bundle.putParcelable("contents", it)
        }
        return bundle
    }

    fun showSplash() {
        Log.d(TAG, "showSplash: ")
        setContentView(splashView)
        ErrorReporter.logEvent("ClientDisplay showSplash", emptyMap<Any, Any>(), null)
    }

    /**
     * Replaces the items in place, then renders. Hidden mode stops after hide, a changed mode
     * drops the old receipt view, and then either the splash or the receipt is shown.
     */
    fun updateContents(list: List<DisplayProduct>) {
        Log.d(TAG, "updatePresentation: ")
        contents?.also {
            it.items = list
        } ?: run {
            contents = ProductList(list)
        }

        // Tests the mode stored before preferences are read again below. Leaving HiddenMode is
        // therefore picked up by refreshMode or applyViewMode, not here.
        if (viewMode is ViewMode.HiddenMode) {
            hide()
            return
        }

        if (syncViewMode()) {
            resetReceiptView()
        }

        if (shouldShowSplash()) {
            showSplash()
        } else {
            refreshReceipt()
        }
    }

    /**
     * Nothing is being sold: an empty product list, which shows the splash unless the display is
     * hidden.
     */
    fun showIdle() {
        updateContents(emptyList())
    }

    /**
     * Shows the dialog when leaving HiddenMode and hides it when entering that mode. It stores the
     * new mode but does not redraw the content, which waits for the next update.
     */
    fun refreshMode() {
        val next = resolveViewMode()
        if (viewMode == ViewMode.HiddenMode && next != ViewMode.HiddenMode) {
            show()
        }
        if (next == ViewMode.HiddenMode) {
            hide()
        }
        viewMode = next
    }

    companion object {
        private const val TAG = "ClientDisplay"
    }

}
