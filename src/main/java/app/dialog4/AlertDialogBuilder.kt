/*
 * Collects a dialog's title, message, custom view, list items and buttons through chained setters,
 * then renders them with Compose inside an Android Dialog. show either hands the builder to a
 * hosting BaseDialogActivity or configures the lazily created Dialog itself. createDialog installs
 * a ComposeView whose Content passes every collected value to PappDialogContent. The fields are
 * plain vars read when Content composes, so changing them later does not by itself refresh a
 * dialog already on screen. Both dismiss and the Dialog's own dismiss listener lead to
 * onDismissListener.
 */
package app.dialog4

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.dialog.DialogItem
import app.dialog2.PappDialogContent
import com.mellelor.pos.BaseDialogActivity
import ui.ButtonWithId
import ui.DefaultButton
import ui.Sentiment
import theme.AppTheme

/**
 * When context is a BaseDialogActivity, show hands this builder to addDialog. The Dialog's cancelable flag,
 * dismiss listener, content view and window size are then not set here.
 */
open class AlertDialogBuilder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var customView: View? = null
    private var messageEnabled: Boolean = false
    private var fullWidth: Boolean = false
    /**
     * Buttons whose click handler receives their id, passed as buttonsWithId and kept apart from
     * the sentiment buttons below.
     */
    private var items: MutableList<ButtonWithId> = mutableListOf()
    /**
     * Negative, neutral and positive buttons in the order they were added; every add call appends,
     * so calling setPositiveButton twice yields two positive buttons.
     */
    private var buttons: MutableList<DefaultButton> = mutableListOf()
    /**
     * Written only by setItems, after each item's click has been wrapped with dismiss handling.
     */
    private var listItems: List<DialogItem> = emptyList()
    private var cancelable: Boolean = true

    /**
     * Called either by the Dialog's dismiss listener installed in show, or directly by dismiss and
     * Content when the Dialog is not showing.
     */
    var onDismissListener: () -> Unit = {}
        private set

    var onCancelListener: DialogInterface.OnCancelListener? = null
        private set

    /**
     * The Dialog is created on first access. That can be setOnCancelListener2, createDialog or
     * dismiss, even when show takes the BaseDialogActivity path.
     */
    val dialog: Dialog by lazy { Dialog(context) }

    /**
     * Handed to PappDialogContent as customContent; no method here replaces it, so every builder
     * uses the shared singleton content.
     */
    private var theme: @Composable () -> Unit = AlertDialogSingletons.instance.content as @Composable () -> Unit

    /**
     * Content reads the title through getTitle and setTitle writes through setTitleText, so a
     * subclass overriding both controls what is stored and what is shown.
     */
    protected open fun getTitle(): String? {
        return title
    }

    protected open fun setTitleText(text: String?) {
        title = text
    }

    fun setTitle(title: String?) = apply {
        setTitleText(title)
    }
    /**
     * The string is resolved at once with the builder's context and stored as plain text.
     */
    fun setTitleRes(@StringRes id: Int) = setTitle(context.getString(id))

    fun setCustomView(view: View?) = apply { customView = view }


    fun show() {

        if(context is BaseDialogActivity){
            context.addDialog(this)
        }else{
            dialog.setCancelable(cancelable)
            dialog.setOnDismissListener {
                onDismissListener()
            }

            // The ComposeView is set as content before the window width is adjusted and the window
            // is shown.
            createDialog()

            // On wide screens the window fills the width: at 800 dp it matches the parent, while
            // at 411 dp the Dialog keeps its default width. Height wraps the content in both
            // cases.
            if (context.resources.configuration.screenWidthDp >= 600) {
                dialog.window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }


            dialog.show()
        }

    }


    fun addButton(text: String, id: Int, onClick: (Int) -> Unit) = addButtonFull(text, id, onClick)

    fun addButtonOptional(text: String, id: Int, onClick: (Int) -> Unit, dismissOnClick: Boolean): AlertDialogBuilder = addButtonFull(text, id, onClick, dismissOnClick)


    /**
     * enabled is stored as a lambda and is not evaluated here.
     */
    fun addButtonFull(text: String, id: Int, onClick: (Int) -> Unit = {}, dismissOnClick: Boolean = true, enabled: () -> Boolean = { true }): AlertDialogBuilder {
        items.add(ButtonWithId(text, id, onClick, dismissOnClick, enabled))
        return this
    }


    fun setMessageEnabled(enabled: Boolean) = apply { this.messageEnabled = enabled }

    val isCancelable : Boolean get(){
        return cancelable
    }

    fun setCancelable(f: Boolean) = apply { cancelable = f }

    // The forms most callers use for setCancelable, setPositiveButton and show.
    fun setCancelable2(f: Boolean) = setCancelable(f)

    fun setPositiveButtonRes(@StringRes resId: Int) = setPositiveButton(resId)

    fun show2() = show()

    fun setItems(items: List<DialogItem>) = apply {
        this.listItems = items.map { item ->
            val onClick = item.onClick
            // The handler is replaced in place on the caller's DialogItem objects, not on copies.
            // The wrapper calls the previous handler with item.item, then dismisses when
            // isDismissOnClick is set. Passing the same item again wraps the already wrapped
            // handler.
            item.onClick = { _ ->
                onClick(item.item)
                if (item.isDismissOnClick) {
                    // dismiss reaches onDismissListener whether or not the Dialog window is
                    // showing.
                    dismiss()
                }
            }
            item
        }
    }

    fun setMessageRes(@StringRes messageId: Int) = apply { this.message = context.getString(messageId) }

    fun setMessage(e: String?) = apply { message = e }

    fun setNegativeButton(@StringRes resId: Int)  = addNegativeButton(resId)

    fun setNegativeButtonWithAction(@StringRes resId: Int, onClick: () -> Unit) = addNegativeButton(resId, onClick)


    /**
     * @param resId resource id
     * @param dismissOnClick dismiss modal on negative dismissOnClick?
     * */
    fun addNegativeButton(@StringRes resId: Int, onClick: () -> Unit = {}, dismissOnClick: Boolean = true, enabled: () -> Boolean = { true }) = apply {
        // Both getString forms in these methods resolve the resource when the button is added.
        buttons.add(DefaultButton(ContextCompat.getString(context, resId), Sentiment.NEGATIVE, onClick, dismissOnClick, enabled))
    }

    fun setNegativeButtonText(text: String, onClick: () -> Unit) = addNegativeButtonFull(text, onClick)

    fun addNegativeButtonFull(text: String, onClick: () -> Unit = {}, dismissOnClick: Boolean = true, enabled: () -> Boolean = { true }) = apply {
        buttons.add(DefaultButton(text, Sentiment.NEGATIVE, onClick, dismissOnClick, enabled))
    }



    fun addNeutralButton(@StringRes resId: Int, onClick: () -> Unit = {}, dismissOnClick: Boolean = true, enabled: () -> Boolean = { true }) = apply {

        buttons.add(DefaultButton(ContextCompat.getString(context, resId), Sentiment.NEUTRAL, onClick, dismissOnClick, enabled))
    }

    fun addNeutralButtonFull(text: String, onClick: () -> Unit = {}, dismissOnClick: Boolean = true, enabled: () -> Boolean = { true }) = apply {
        buttons.add(DefaultButton(text, Sentiment.NEUTRAL, onClick, dismissOnClick, enabled))
    }



    fun setOnCancelListener2(h: DialogInterface.OnCancelListener?)= apply {
        onCancelListener = h

        // Reading dialog here creates the Dialog if needed, so the listener is attached on either
        // path of show.
        dialog.setOnCancelListener(h)

    }


    fun setOnDismissListener2(onDismiss: () -> Unit) = apply {
        onDismissListener = onDismiss
    }


    fun addPositiveButton(@StringRes resId: Int, onClick: () -> Unit = {}, dismissOnClick: Boolean = true, enabled: () -> Boolean = { true }) = apply {
        buttons.add(DefaultButton(context.getString(resId), Sentiment.POSITIVE, onClick, dismissOnClick, enabled))
    }

    fun setPositiveButtonDismiss(@StringRes text: Int, onClick: () -> Unit, dismiss: Boolean) = addPositiveButton(text, onClick, dismiss)

    fun setPositiveButton(@StringRes resId: Int) = addPositiveButton(resId)

    fun setPositiveButtonWithAction(@StringRes resId: Int, onClick: () -> Unit) = addPositiveButton(resId, onClick)

    fun setPositiveButtonText(text : String) = addPositiveButtonFull(text)

    fun setPositiveButtonTextAction(text : String, onClick:()->Unit) = addPositiveButtonFull(text, onClick)

    fun addPositiveButtonFull(text: String, onClick: () -> Unit = {}, dismissOnClick: Boolean = true, enabled: () -> Boolean = { true }) = apply {
        buttons.add(DefaultButton(text, Sentiment.POSITIVE, onClick, dismissOnClick, enabled))
    }


    /**
     * When the Dialog is not showing, for example when hosted through BaseDialogActivity, the listener is
     * called directly so callers are still notified.
     */
    fun dismiss() {
        // When the Dialog is showing, its dismiss listener from show is what calls
        // onDismissListener, so the listener is not called a second time here.
        if(dialog.isShowing)dialog.dismiss()
        else onDismissListener()
    }


    @Composable
    fun Content() {
        // Starts true so the content composes. onDismissRequest sets it false, which drops
        // PappDialogContent from the tree before the dismissal runs, so the content disappears
        // even when no Dialog window is showing.
        var dismissRequested by remember { mutableStateOf(true) }
        if (dismissRequested) {

            PappDialogContent(
                title = getTitle(),
                message = message,
                stackedButtons = messageEnabled,
                onDismissRequest = {
                    dismissRequested = false
                    if(dialog.isShowing) {
                        dialog.dismiss()
                    }else{
                        onDismissListener()
                    }
                },
                view = customView,
                customContent = theme,
                fullHeight = fullWidth,
                items = listItems,
                buttonsWithId = items,
                defaultButtons = buttons
            )

        }
    }


    /**
     * Each call builds a new ComposeView and replaces the Dialog's content view. The returned
     * Dialog is the same lazily created instance every time.
     */
    fun createDialog(): Dialog {
        val composeView = ComposeView(context).apply {
            setContent {
                AppTheme {
                    // Content
                    this@AlertDialogBuilder.Content()
                }
            }
        }

        // Set the view tree owners
        try{
            // The owners are the first context in the wrapper chain that is a lifecycle owner. These
            // casts throw when no context there holds either owner. The error is printed and the
            // dialog still shows, but the ComposeView then has no owners set here.
            var owner = context
            // Unwraps nested ContextWrappers, such as a theme wrapper around an Activity, until it
            // reaches a LifecycleOwner or a context that is not a wrapper.
            while (owner !is LifecycleOwner && owner is ContextWrapper) owner = owner.baseContext
            // This cast runs first, so when it throws, the lifecycle owner below is not set
            // either.
            composeView.setViewTreeSavedStateRegistryOwner(owner as SavedStateRegistryOwner)

            composeView.setViewTreeLifecycleOwner(owner as LifecycleOwner)
        }catch(e: Exception){
            e.printStackTrace()
        }

        // A transparent window background leaves visible only what the composed content draws,
        // without the Dialog's default frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set the content view
        dialog.setContentView(composeView)

        // The Dialog is returned without being shown; show sizes and shows it, so other callers
        // must show it themselves.
        return dialog

    }
}
