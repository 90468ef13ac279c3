/*
 * Lets the user pick how a second display shows receipts, or turn it off, from a bottom-sheet
 * list. The adapter builds one row for each string resource and marks the row whose position
 * equals the stored mode. Tapping a row maps its label to a mode code and saves that code in
 * preferences. It then asks for overlay permission if needed and calls the listener's onCancel,
 * which this sheet implements by dismissing itself.
 */
package app.dialog3

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.clientdisplay.ClientDisplay.ViewMode as ReceiptMode
import com.mellelor.pos.R
import com.mellelor.pos.lib.LibApp
import com.mellelor.pos.lib.LibUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import printer2.PermissionHelper

class SecondDisplayModeSheet : BaseBottomSheetDialog(), DialogListener {
    private var optionList: ListView? = null

    /**
     * getView compares row positions with stored mode codes, so this order is what ties each row
     * to its checkmark and divider.
     */
    private fun modeOptions(): MutableList<Int> {
        val eList: MutableList<Int> = mutableListOf()
        eList.add(R.string.label_mode_small)
        eList.add(R.string.label_mode_large)
        eList.add(R.string.label_mode_medium)
        eList.add(R.string.label_mode_splash)
        eList.add(R.string.label_display_off)
        return eList
    }

    override fun onCancel() {
        dialog?.dismiss()
    }

    override fun createDialog(): Dialog {
        // A sheet that is not attached has no context, so building the dialog then fails.
        val ctx = context ?: throw NullPointerException("ctx == null")
        val dialog: BottomSheetDialog = BottomSheetDialog(ctx)
        val list = View.inflate(ctx, R.layout.dialog_mode_options, null) as ListView
        val adapter = ModeAdapter(ctx, modeOptions())
        adapter.setListener(this)
        list.adapter = adapter
        list.divider = null
        dialog.setContentView(list)
        optionList = list
        dialog.setOnShowListener {
            if (LibApp.isTablet()) {
                // On tablets the sheet is only as wide as its content but fills the screen height.
                dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }

        val window = dialog.window
        // The container gets the non_modal colour instead of the default sheet background.
        window?.findViewById<View>(R.id.container)?.setBackgroundResource(R.color.non_modal)

        return dialog
    }

    class ModeAdapter(context: Context, options: MutableList<Int>) :
        ArrayAdapter<Int?>(context, R.layout.item_mode_options, options) {
        private val items: MutableList<Int> = options
        private var listener: DialogListener? = null

        fun setListener(listener: DialogListener) {
            this.listener = listener
        }

        override fun getView(position: Int, view: View?, container: ViewGroup): View {
            // A recycled row view is reused when one is given, and a new one is inflated only
            // otherwise.
            val view = view ?: LayoutInflater.from(context).inflate(R.layout.item_mode_options, container, false)

            val divider = view.findViewById<View>(R.id.item_spacer)
            val optionTitle = items[position]
            val selectedOptionTitle = LibApp.getPreferences()?.getSecondDisplayMode()

            // Divider visibility is decided by position, so the rows whose index equals the medium
            // or splash code get a divider.
            when (position) {
                ReceiptMode.ReceiptMode.MediumReceiptMode().code,
                ReceiptMode.SplashMode.code -> divider.visibility = View.VISIBLE
                else -> {
                    divider.visibility = View.GONE
                }
            }

            val text = view.findViewById<TextView>(R.id.item_option)
            text.text = text.context.getString(optionTitle)

            // If preferences are unavailable the selection is null, and no row gets the check
            // icon.
            if (selectedOptionTitle == position) {
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, LibUtils.getTertiaryIcon(), null)
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            view.setOnClickListener {
                // Unlike the checkmark, the saved code is chosen from the row's label, not its
                // position; an unknown label falls back to compact.
                val viewMode = when (optionTitle) {
                    R.string.label_mode_small -> ReceiptMode.ReceiptMode.CompactReceiptMode().code
                    R.string.label_mode_medium -> ReceiptMode.ReceiptMode.MediumReceiptMode().code
                    R.string.label_mode_large -> ReceiptMode.ReceiptMode.LargeReceiptMode().code
                    R.string.label_mode_splash -> ReceiptMode.SplashMode.code
                    R.string.label_display_off -> ReceiptMode.HiddenMode.code
                    else -> ReceiptMode.ReceiptMode.CompactReceiptMode().code
                }


                LibApp.getPreferences()?.edit()?.putInt("pref_second_display_mode", viewMode)?.apply()

                // The mode is saved before the permission check, so it stays stored even if
                // overlay permission is never granted.
                if (!PermissionHelper.isOverlayEnabled()) {
                    PermissionHelper.requestOverlayPermission(context, true)
                }

                // The listener is the sheet, so this closes it after each choice.
                listener?.onCancel()
            }

            return view
        }
    }
}
