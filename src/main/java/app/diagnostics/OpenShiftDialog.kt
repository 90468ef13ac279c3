/*
 * Presents a dialog that opens a cash shift. It picks a register, opens the shift on whichever
 * fiscal device the configured type selects, then asks the server to open the shift and reports
 * the result to the parent through sendEvent. Pressing confirm runs onConfirm. That either
 * forwards an already stored shift, or goes through openShiftFlow, optional Zpos verification,
 * dispatchByMode and one device-specific openBy method. Device paths that succeed go on to
 * sendOpenShiftRequest, and createShiftCallback stores the returned shift and fills args for the
 * parent. The register field is shared by the picker, onConfirm and saved state, while
 * confirmButton and progressBar swap visibility while a server request is in flight.
 */
package app.diagnostics

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.aman.AmanUtils
import app.analytics.EventTracker
import app.checkbox.CheckboxManager
import app.dialog.fiscal.DialogEventSink
import app.dialog4.BaseDialog
import app.dialog4.DialogHelper
import app.dialog4.ProgressDialog
import app.fiscal.FiscalService
import app.fiscal.shtrih.FiscalUtils
import app.log.AppLogger
import app.model.CashShift
import app.model.Receipt2
import app.ofd.OfdClient
import app.bralera.BraleraApi
import atol.AtolUtils
import com.android.volley.VolleyError
import com.mellelor.pos.R
import com.mellelor.pos.lib.ApiClient
import com.mellelor.pos.lib.KktHelper
import com.mellelor.pos.lib.LibApp
import com.mellelor.pos.lib.LibUtils
import fiscal.client.MicroUaApi
import fenrivio.FenrivioNetwork
import org.json.JSONException
import org.json.JSONObject
import welvario.WelvarioApi
import pos.zpos.OperationResult
import pos.zpos.ZposOperations
import printer2.AnalyticsLogger
import printer2.DateUtils
import printer2.ErrorMessageHelper
import printer2.LibCache
import printer2.Money
import ui.DefaultButton
import ui.Sentiment

class OpenShiftDialog(
    private val context: Context, args: Bundle?
) : BaseDialog() {
    private companion object

    /**
     * Register chosen in the picker or restored from the arg_register key in saved state; it is
     * null until one is picked, and onConfirm will not start opening without one that has a
     * non-empty id.
     */
    private var register: Receipt2? = null

    /**
     * Hidden while a server open request runs and shown again by createShiftCallback on any
     * response or error; progressBar is toggled the opposite way.
     */
    private val confirmButton: Button
    private val progressBar: ProgressBar
    /**
     * Set in init when shift credentials already exist, so the attach listener does not pop up the
     * register picker for a dialog that is about to dismiss itself.
     */
    private var autoOpen: Boolean = false

    /**
     * Dismisses only when still showing, so every device callback can call it without checking
     * first.
     */
    private fun dismissIfShowing(dialog: ProgressDialog) {
        if (dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    /**
     * Builds the sink handed to the platform for kkt type 11. It clears the progress state right
     * away and treats onCancel as the signal to continue with the server request. It treats
     * onConfirm as a failure whose payload is either a message string or, otherwise, a string
     * resource id resolved before display.
     */
    private fun createOpenCallback(accept: Receipt2): DialogEventSink {
        resetProgressState()
        return object : DialogEventSink {
            override fun onCancel() {
                hideProgressBar()
                sendOpenShiftRequest(accept)
            }

            override fun onConfirm(o: Any?) {
                hideProgressBar()
                if (o is String) {
                    showErrorDialog(o)
                } else {
                    val app = LibApp.getAppContext()
                    showErrorDialog(app.getString(o as Int))
                }
            }
        }
    }

    private fun hideProgressBar() {
        progressBar.setVisibility(View.GONE)
    }

    /**
     * True only when the stored shift id, shift number and store id are all non-empty;
     * TextUtils.isEmpty counts null as empty, so any missing value makes this false and forces the
     * normal open flow.
     */
    private fun hasShiftCredentials(): Boolean {
        return !TextUtils.isEmpty(LibUtils.getShiftId()) && !TextUtils.isEmpty(LibUtils.getShiftNumber()) && !TextUtils.isEmpty(
            LibUtils.getStoreId()
        )
    }

    /**
     * Selecting a row only stores it in register and closes the list; opening does not start until
     * confirm is pressed again. The -1 means no row starts checked, and Cancel leaves register
     * unchanged.
     */
    private fun showRegisterPicker() {
        val registers: List<Receipt2> = LibUtils.getAccountsForUser() as List<Receipt2>
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.choose_register)
        builder.setSingleChoiceItems(
            RegisterAdapter(context, registers), -1
        ) { dialog, which ->
            register = registers.get(which)
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    /**
     * Shows each register's name and the store name looked up through LibCache; rows are recycled
     * through convertView, and a null item fills both fields with the R.string.last text.
     */
    private inner class RegisterAdapter(
        context: Context,
        objects: List<Receipt2>
    ) : ArrayAdapter<Receipt2?>(
        context,
        R.layout.item_register,
        objects
    ) {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_register, parent, false)
            }
            val item = getItem(position)
            val tvName = convertView.findViewById<TextView>(R.id.tv_name)
            val tvStore = convertView.findViewById<TextView>(R.id.tv_store)
            if (item != null) {
                tvName.setText(item.name)
                tvStore.setText(LibCache.getStoreName(item.storeId))
            } else {
                tvName.setText(R.string.last)
                tvStore.setText(R.string.last)
            }
            return convertView
        }
    }

    /**
     * With stored shift credentials, the open event is sent with the current args and the dialog
     * closes without touching any device or the server. Otherwise a missing register, or one with
     * an empty id, brings up the picker, and only a register with an id goes on to startOpen.
     */
    private fun onConfirm() {
        if (hasShiftCredentials()) {
            sendEvent(R.id.btn_open_shift, args)
            runOnDismiss()
            return
        }

        val accept = register
        if (accept == null || TextUtils.isEmpty(accept.getId())) {
            showRegisterPicker()
        } else {
            if (TextUtils.isEmpty(accept.getId())) {
                if (LibCache.hasSyncTimestamp()) {
                    ErrorMessageHelper.showToast(
                        context,
                        LibApp.getResourcesFromApp().getString(R.string.err_syncing)
                    )
                } else {
                    ErrorMessageHelper.showToast(
                        context,
                        LibApp.getResourcesFromApp().getString(R.string.err_internet)
                    )
                }
                sendEvent(R.id.btn_close_shift, args)
                runOnDismiss()
                return
            }

            startOpen(accept)
        }
    }

    /**
     * Sends the server open request first and then asks FenrivioNetwork to check the shift;
     * context must be an Activity here or the cast throws.
     */
    private fun openShiftFenrivio(accept: Receipt2) {
        Log.d("DlgOpenShift", "openShiftFenrivioUz: ")
        sendOpenShiftRequest(accept)
        FenrivioNetwork.checkShift(context as Activity)
    }

    /**
     * Builds the request body from locally known latitude, longitude and IP before any network
     * call, so the request still carries those values when the IP lookup fails or returns null. It
     * then looks up the IP location and posts the body from either callback.
     */
    private fun sendOpenShiftRequest(accept: Receipt2) {
        val registerId = accept.getId()

        // The button stays hidden until createShiftCallback reports a response or an error, so it
        // cannot be pressed again while the request is in flight.
        progressBar.setVisibility(View.VISIBLE)
        confirmButton.setVisibility(View.GONE)

        val location = JSONObject()
        try {
            location.put("lat", LibUtils.getLatitude())
            location.put("lng", LibUtils.getLongitude())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val device = JSONObject()
        try {
            device.put("os", "Android")
            device.put("os_ver", Build.VERSION.RELEASE)
            device.put("type", "mobile")
            device.put("ip", LibUtils.getLocalIpAddress()) // may be outdated, replaced below
            device.put("location", location)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // _register is the chosen register id and open is the current time as returned by
        // DateUtils.getNowSeconds.
        val body = JSONObject()
        try {
            body.put("_register", registerId)
            body.put("open", DateUtils.getNowSeconds())
            body.put("device", device)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        ApiClient.getIpLocation(
            "DlgOpenShift",
            object : ApiClient.ResponseCallback {
                override fun onResponse(ipLocation: JSONObject?) {
                    if (ipLocation != null) {
                        // The lookup fields query, lat and lon replace the local values, each
                        // falling back to the local value when the field is absent.
                        val ip = ipLocation.optString("query", LibUtils.getLocalIpAddress())
                        var latitude = ipLocation.optDouble("lat", LibUtils.getLatitude())
                        var longitude = ipLocation.optDouble("lon", LibUtils.getLongitude())
                        // prefer the device location if available
                        val deviceLocation = LibUtils.getLocation()
                        // A device coordinate of exactly 0.0 is treated as unknown and does not
                        // replace the looked-up one; with lookup lat 41.3 and lon 69.1 and device
                        // lat 0.0 and lon 69.2, the request gets lat 41.3 and lng 69.2.
                        if (deviceLocation != null) {
                            if (deviceLocation.getLatitude() != 0.0) {
                                latitude = deviceLocation.getLatitude()
                            }
                            if (deviceLocation.getLongitude() != 0.0) {
                                longitude = deviceLocation.getLongitude()
                            }
                        }
                        // location and device are the same objects already nested in body, so
                        // these puts update what body will send.
                        try {
                            location.put("lat", latitude)
                            location.put("lng", longitude)
                            device.put("ip", ip)
                            device.put("location", location)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        body.put("device", device)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    ApiClient.openShift(
                        "DlgOpenShift",
                        body,
                        createShiftCallback(accept, "dialog#1")
                    )
                }

                // A failed lookup does not stop the open: the body is sent with the local values
                // gathered above, tagged dialog#2 instead of dialog#1.
                override fun onErrorResponse(error: VolleyError) {
                    AppLogger.logVolleyError(error)
                    // error but continue anyway...
                    ApiClient.openShift(
                        "DlgOpenShift",
                        body,
                        createShiftCallback(accept, "dialog#2")
                    )
                }
            })
    }

    /**
     * Runs the Zpos basic operation first and dispatches to a device only when it succeeds. On
     * failure, code 990 shows just the result message as a short toast, while every other code
     * goes to the full result display.
     */
    private fun verifyThenOpen(account: Receipt2) {
        ZposOperations.startBasicOperation(context) { result: OperationResult ->
            if (result.isSuccess()) {
                dispatchByMode(account)
            } else {
                val code = result.getCode()
                if (code == "990") {
                    LibUtils.showToastText(context, result.getMessage(), 0)
                } else {
                    ZposOperations.showOperationResult(context, result)
                }
            }
        }
    }

    /**
     * Adds the Zpos verification step only when Zpos is in use; otherwise the device dispatch
     * starts directly.
     */
    private fun openShiftFlow(account: Receipt2) {
        if (ZposOperations.isZposUsed()) {
            verifyThenOpen(account)
        } else {
            dispatchByMode(account)
        }
    }

    /**
     * Maps the configured kkt type to one path. Type 7 and any unlisted value skip device work and
     * send the server request directly, and type 12 sends it before checking the shift. The other
     * types send it only from their device's success callback; for type 11 that is the sink's
     * onCancel.
     */
    private fun dispatchByMode(account: Receipt2) {
        when (KktHelper.getKktType()) {
            0 -> {
                openByT1(account)
            }

            1 -> {
                openByU2(account)
            }

            3 -> {
                openByH2(account)
            }

            4 -> {
                openByR1(account)
            }

            6 -> {
                openByW1(account)
            }

            7 -> {
                sendOpenShiftRequest(account)
            }

            8 -> {
                openByV2(account)
            }

            9 -> {
                openByN2(account)
            }

            11 -> {
                // The platform opens the register's day first; its sink sends the server request.
                LibApp.getPlatform().onResult(createOpenCallback(account))
            }

            12 -> {
                openShiftFenrivio(account)
            }

            13 -> {
                openByX2(account)
            }

            else -> {
                sendOpenShiftRequest(account)
            }
        }
    }

    /**
     * Opens the shift through AtolUtils under the current user name while a wait dialog shows. On
     * success the server request follows. On error the wait dialog closes and the device message
     * is shown, and any exception in that error handling is printed and swallowed. The other
     * openBy methods follow this same shape with their own driver.
     */
    private fun openByT1(accept: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.open_the_fiscal_shift)
        AtolUtils.openShiftAsync(
            context,
            LibUtils.getName(),
            object : AtolUtils.OperationCallback {
                override fun onSuccess() {
                    dismissIfShowing(waitDialog)
                    sendOpenShiftRequest(accept)
                }

                override fun onError(errorCode: Int, errorText: String?) {
                    try {
                        dismissIfShowing(waitDialog)
                        showErrorDialog(errorText)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Same shape as openByT1, driven by AmanUtils.openShift; the string error code is not used,
     * only errorText is shown.
     */
    private fun openByR1(accept: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.opening_shift_on_fr)
        AmanUtils.openShift(object : AmanUtils.Callback {
            override fun onSuccess(result: JSONObject) {
                dismissIfShowing(waitDialog)
                sendOpenShiftRequest(accept)
            }

            override fun onFailure(errorCode: String, errorText: String?) {
                try {
                    dismissIfShowing(waitDialog)
                    showErrorDialog(errorText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Opens all shifts through CheckboxManager before the server request; a failure keeps this
     * dialog open behind the error message.
     */
    private fun openByW1(accept: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.open_the_shift_in_the_kassa)
        CheckboxManager.openAllShifts(object : CheckboxManager.Callback {
            override fun onSuccess(result: JSONObject) {
                dismissIfShowing(waitDialog)
                sendOpenShiftRequest(accept)
            }

            override fun onError(errorCode: String, errorText: String?) {
                try {
                    dismissIfShowing(waitDialog)
                    showErrorDialog(errorText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * For this path the device step is MicroUaApi.printShiftReport, and completion arrives through
     * onDone rather than onSuccess.
     */
    private fun openByH2(accept: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.open_the_fiscal_shift)
        val callback: MicroUaApi.ResultCallback =
            object : MicroUaApi.ResultCallback {
                override fun onError(errorCode: String, errorText: String?) {
                    try {
                        dismissIfShowing(waitDialog)
                        showErrorDialog(errorText)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onDone() {
                    dismissIfShowing(waitDialog)
                    sendOpenShiftRequest(accept)
                }
            }
        MicroUaApi.printShiftReport(callback)
    }

    /**
     * Waits for OfdClient.openShift; its JSON result is not read, only whether it succeeded.
     */
    private fun openByV2(accept: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.waitting_for_open_ofd)
        OfdClient.openShift(object : OfdClient.OfdCallback {
            override fun onSuccess(result: JSONObject) {
                dismissIfShowing(waitDialog)
                sendOpenShiftRequest(accept)
            }

            override fun onError(errorCode: String, errorText: String?) {
                try {
                    dismissIfShowing(waitDialog)
                    showErrorDialog(errorText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Uses WelvarioApi.tryOpenShift with the same success and error handling as the other device
     * paths.
     */
    private fun openByN2(accept: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.opening_shift_on_welvario)
        val callback: WelvarioApi.Callback = object : WelvarioApi.Callback {
            override fun onSuccess(result: JSONObject) {
                dismissIfShowing(waitDialog)
                sendOpenShiftRequest(accept)
            }

            override fun onError(errorCode: String, errorText: String?) {
                try {
                    dismissIfShowing(waitDialog)
                    showErrorDialog(errorText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        WelvarioApi.tryOpenShift(callback)
    }

    /**
     * Opens a session through FiscalUtils; the integer code in onError is not shown, only
     * description, and an empty description becomes the generic failure text.
     */
    private fun openByU2(accept: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.open_the_fiscal_shift)
        FiscalUtils.openSession(object : FiscalUtils.Callback {
            override fun onSuccess() {
                dismissIfShowing(waitDialog)
                sendOpenShiftRequest(accept)
            }

            override fun onError(code: Int, description: String?) {
                try {
                    dismissIfShowing(waitDialog)
                    showErrorDialog(description)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Opens the shift through BraleraApi; on success the server request follows, on error the wait
     * dialog closes and the message is shown.
     */
    private fun openByX2(account: Receipt2) {
        val waitDialog: ProgressDialog = createWaitDialog(R.string.open_the_fiscal_shift)
        val callback = object : BraleraApi.Callback {
            override fun onSuccess(result: JSONObject) {
                dismissIfShowing(waitDialog)
                sendOpenShiftRequest(account)
            }

            override fun onError(errorCode: String, errorText: String?) {
                dismissIfShowing(waitDialog)
                showErrorDialog(errorText)
            }
        }
        BraleraApi.openShift(callback)
    }

    /**
     * Single entry from onConfirm into the open flow.
     */
    private fun startOpen(accept: Receipt2) {
        openShiftFlow(accept)
    }

    /**
     * Handles the server reply to the open request for every path; spot is recorded with the
     * analytics event, so the two request paths can be told apart.
     */
    private fun createShiftCallback(
        accept: Receipt2,
        spot: String
    ): ApiClient.ResponseCallback {
        return object : ApiClient.ResponseCallback {
            override fun onResponse(resp: JSONObject?) {
                // Progress and button are restored before the status check, so both a success and
                // a rejected request leave the confirm button usable again.
                progressBar.setVisibility(View.GONE)
                confirmButton.setVisibility(View.VISIBLE)
                // Only a response whose status is true counts as success; a null response or a
                // missing status falls into the toast branch below.
                if (resp != null && resp.optBoolean("status", false)) {
                    // data is the same Bundle as args, so the keys written below are also present
                    // in args when the event is sent.
                    val data = args
                    val shift: CashShift? = CashShift.fromJson(resp.optJSONObject("data"))
                    if (shift != null) {
                        EventTracker.trackEventPairs(
                            "papp_shift_open",
                            "number", shift.number,
                            "spot", spot
                        )

                        // The new shift becomes the stored current shift, and the cache is
                        // replaced with a one-element list holding only it.
                        LibUtils.saveShift(shift)

                        val shifts: MutableList<CashShift?> = ArrayList<CashShift?>()
                        shifts.add(shift)
                        LibCache.saveShifts(shifts)


                        AnalyticsLogger.logAsync(
                            "shift_opened",
                            "shift_name",
                            LibApp.getResourcesFromApp().getString(
                                R.string.shift_x,
                                shift.number
                            )
                        )

                        // Also opens the day on FiscalService under the current user name, with
                        // null as the second argument.
                        FiscalService.getInstance().openDay(LibUtils.getName(), null)

                        // A null money start becomes 0.0 before formatting, so arg_money_start is
                        // always filled once a shift was parsed.
                        val moneyStart = shift.getMoneyStart() ?: 0.0
                        // save arguments
                        data.putString(
                            "arg_dialog_title",
                            LibApp.getResourcesFromApp().getString(
                                R.string.shift_x,
                                shift.number
                            )
                        )
                        data.putString("arg_store", shift.storeLabel)
                        data.putString("arg_user", LibUtils.getName())
                        data.putString("arg_money_start", Money.formatAmount(moneyStart))
                    }

                    // and send event to parent
                    sendEvent(R.id.btn_open_shift, data)
                    runOnDismiss()
                } else {
                    // A rejected response shows the server's error text, or an empty string when
                    // there is no response or no error field; the dialog stays open.
                    ErrorMessageHelper.showToast(
                        context,
                        if (resp != null) resp.optString("error", "") else ""
                    )
                }
            }

            /**
             * Network failures show and log the Volley error and restore the button; nothing is
             * sent to the parent, and the dialog stays open for another try.
             */
            override fun onErrorResponse(error: VolleyError) {
                ErrorMessageHelper.showError(error)
                AppLogger.logVolleyError(error)
                progressBar.setVisibility(View.GONE)
                confirmButton.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Null or empty messages are replaced with the generic error_failed text.
     */
    private fun showErrorDialog(error: String?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.error)
        builder.setMessage(
            if (TextUtils.isEmpty(error)) LibApp.getResourcesFromApp()
                .getString(R.string.error_failed) else error
        )
        builder.setPositiveButton(R.string.ok, null)
        builder.show()
    }

    private fun resetProgressState() {
        progressBar.setVisibility(View.GONE)
        confirmButton.setVisibility(View.VISIBLE)
    }

    /**
     * Resolves the label from app resources and shows the progress dialog at once; callers dismiss
     * it from their callbacks.
     */
    private fun createWaitDialog(@StringRes labelRes: Int): ProgressDialog {
        val label = LibApp.getResourcesFromApp().getString(labelRes)
        return DialogHelper.showProgress(context, label)
    }

    /**
     * Persists the chosen register under arg_register, the same key init reads, so a recreated
     * dialog keeps the selection.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putSerializable("arg_register", register)
    }

    init {
        setId(R.id.dialog_open_shift)
        // Missing args become an empty Bundle, so later puts and the sendEvent calls always have
        // one.
        this.args = if (args != null) args else Bundle()
        title = context.getString(R.string.open_shift)
        this.register = this.args.getSerializable("arg_register") as? Receipt2

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_open_shift, null, false)
        this.confirmButton = view.findViewById<Button>(R.id.btn_ok)
        confirmButton.setOnClickListener { view1: View? -> onConfirm() }
        confirmButton.setVisibility(View.VISIBLE)
        this.progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        progressBar.setVisibility(View.GONE)
        setView(view)
        buttons.add(
            DefaultButton(
                context.getString(R.string.cancel),
                Sentiment.NEGATIVE, {}, true, { true }
            )
        )

        // With stored credentials, the dialog forwards args to the parent and dismisses itself
        // from a posted runnable instead of waiting for input; autoOpen keeps the picker from
        // appearing meanwhile.
        if (hasShiftCredentials()) {
            this.autoOpen = true
            view.post(Runnable {
                sendEvent(R.id.btn_open_shift, this.args)
                runOnDismiss()
            })
        }

        // When the view is attached without autoOpen and without a register that has an id, the
        // picker opens at once, so the user chooses before pressing confirm.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                val reg = this@OpenShiftDialog.register
                if (!autoOpen && (reg == null || TextUtils.isEmpty(reg.id))) {
                    showRegisterPicker()
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }
}
