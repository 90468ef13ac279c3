/*
 * Builds a horizontal search bar from a left icon, a text field and a right icon that is either a
 * cancel button or an empty-state button, and drives it through a state machine in setState. Text
 * edits, focus, clicks and barcode scans each call setState with a ViewState. setState runs the
 * matching show or clear step only when the state changes, except that FilledState always runs,
 * and then stores the new state. Typed text reaches SearchTextListener twice: on every change
 * through onTextChanged2, and after a one-second debounce through onSearchSubmitted. The minified
 * variant hides the field when collapsed and expands it when its left icon is clicked.
 */
package com.mellelor.pos.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.barcode.BarcodeListener
import com.mellelor.pos.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.products.panel.StyleableAttributes
import app.printer.parcel.BarcodeResult
import printer2.Money

open class ExpandableSearchView<T : EditText> @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
        LinearLayout(context, attributeSet, defStyle), BarcodeListener {

    /**
     * Each child view is created lazily on first access, so any value its factory reads, such as
     * minified, must already be set by then.
     */
    private val leftImageLazy = lazy { createLeftImageView(context) }
    protected val cancelImage: Drawable = ContextExtensionsKt.getDrawable(context, R.drawable.baseline_cancel_24)
    private val rightImageLazy = lazy { createRightImageView(context) }
    private val searchTextLazy = lazy { createSearchTextView(context) }

    @Suppress("UNCHECKED_CAST")
    val searchTextView: T
        get() {
            // This cast is unchecked. It holds only because buildSearchTextView creates an
            // AutoCompleteTextView exactly when this is an AutoCompleteImageView.
            return searchTextLazy.value as T
        }
    private val leftImageView: ImageView
        get() = leftImageLazy.value

    private val rightImageView: ImageView
        get() = rightImageLazy.value

    var expandAnimator: ExpandListener? = null
    var onSearchTextListener: SearchTextListener? = null
    var onFocusClickListener: FocusClickListener? = null
    private var searchJob: Job? = null
    private var emptyStateImage: Drawable? = null
    protected var defaultImage: Drawable = ContextExtensionsKt.getDrawable(context, R.drawable.baseline_search_24)
    protected open var defaultStateImage: Drawable = defaultImage
    private var defaultHint: String = ""
    protected var labelText: String = ""
    private val iconSize = Money.dpToPx(24, context)
    /**
     * Starts collapsed, so a first collapse() does nothing.
     */
    var currentState: ViewState = ViewState.CollapsedState
        protected set
    private val logTag = this::class.simpleName

    var opened: Boolean = false
        private set
    var minified: Boolean = false
        private set

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttributes.labeledEditText, 0, 0)
        // minified must be read before applyAttributes, because that call touches leftImageView
        // first, and the factory picks a RedDotView or a plain ImageView from this flag.
        minified = typedArray.getBoolean(R.styleable.LabeledEditText_minified, false)
        typedArray.recycle()
        attributeSet?.let { applyAttributes(it) }
        setBackgroundResource(R.drawable.expandable_search_background)
        val linearLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        if (minified) {
            // setPadding takes pixels, so these paddings are not scaled by screen density.
            setPadding(20, 0, 20, 0)
        } else
            setPadding(30, 0, 30, 0)
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL
        layoutParams = linearLayoutParams
        val leftImageParams = LinearLayout.LayoutParams(iconSize, iconSize)
        leftImageParams.gravity = Gravity.CENTER_VERTICAL
        addView(leftImageView, leftImageParams)
        // With zero width and weight 0.9, the text field takes most of the space left after the
        // fixed-size icons. The right icon adds weight 0.1 on top of its own width: 100 px of
        // leftover gives the field 90 px and the icon 10 px more.
        val searchTextParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        searchTextParams.gravity = Gravity.CENTER_VERTICAL
        searchTextParams.marginStart = 10
        searchTextParams.weight = 0.9f
        addView(searchTextView, searchTextParams)
        val emptyViewParam = LinearLayout.LayoutParams(iconSize, iconSize)
        emptyViewParam.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        emptyViewParam.weight = 0.1f
        // The negative margin pulls the right icon 15 px into the end padding.
        emptyViewParam.marginEnd = -15
        addView(rightImageView, emptyViewParam)
    }

    sealed class ViewState {
        object CollapsedState : ViewState()
        object ExpandedState : ViewState()
        object FocusedState : ViewState()
        object CancelState : ViewState()
        class FilledState(val inputText: String) : ViewState()
    }


    /**
     * Any failure while applying attributes is logged and ignored, which leaves the defaults in
     * place. The typed array is recycled in every case.
     */
    private fun applyAttributes(attributeSet: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttributes.labeledEditText, 0, 0)
        try {
            val hint = typedArray.getString(R.styleable.LabeledEditText_hint) ?: ""
            val title = typedArray.getString(R.styleable.LabeledEditText_title) ?: ""
            val textSize = typedArray.getDimension(
                    R.styleable.LabeledEditText_children_text_size,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
            )
            val inputType = typedArray.getInt(
                    R.styleable.LabeledEditText_inputType, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            )

            // Falls back to the built-in search icon when no imageSrc attribute is set.
            defaultImage = typedArray.getDrawable(R.styleable.LabeledEditText_imageSrc) ?: defaultImage

            leftImageView.setImageDrawable(defaultImage)
            defaultHint = hint
            setDefaultText(title)
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            searchTextView.setImeActionLabel(context.getString(R.string.search), EditorInfo.IME_ACTION_DONE)
            searchTextView.imeOptions = EditorInfo.IME_ACTION_DONE
            searchTextView.maxLines = 1
            searchTextView.inputType = inputType


            emptyStateImage = typedArray.getDrawable(R.styleable.LabeledEditText_emptyStateImage)
            if (minified) {
                // Only minified views read the visibility attribute into opened; otherwise opened
                // stays false.
                opened = typedArray.getBoolean(R.styleable.LabeledEditText_visibility, false)
            }
        } catch (e: Exception) {
            Log.d(logTag, "attrs exception: $e")
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * In minified mode the icon is a RedDotView that expands the field when clicked. Otherwise it
     * is a plain, non-clickable ImageView.
     */
    private fun createLeftImageView(context: Context): ImageView {
        if (minified)
            return RedDotView(context, null, 0).apply {
                setImageDrawable(defaultImage)
                setOnClickListener { onExpandClick(it) }
            }
        else
            return ImageView(context).apply {
                setImageDrawable(defaultImage)
            }
    }

    private fun onExpandClick(v: View) {
        Log.d(logTag, "onExpandClick: ")
        setState(ViewState.ExpandedState)
    }

    /**
     * Each call cancels the pending job and launches a new one in a fresh scope with no
     * dispatcher, so it runs on Dispatchers.Default. Only text left unchanged for one second
     * reaches onSearchSubmitted. Typing "a" then "ab" within a second cancels the "a" job and
     * submits only "ab".
     */
    private fun dispatchSearchText(searchText: String) {
        searchJob?.cancel()
        searchJob = CoroutineScope(Job()).launch {
            delay(1000)
            onSearchTextListener?.onSearchSubmitted(searchText)
        }
    }

    private fun createRightImageView(context: Context): ImageView {
        return ImageView(context).apply {
            setImageDrawable(cancelImage)
            visibility = View.GONE
            setOnClickListener { onRightImageClick(this, it) }
        }
    }


    /**
     * The right icon has two roles. While it shows the empty-state image, a click goes to
     * FocusClickListener; any other image makes it a cancel button.
     */
    private fun onRightImageClick(emptyView: ImageView, v: View) {
        if (emptyView.drawable == emptyStateImage) {
            onFocusClickListener?.onFocusClick()
        } else {
            setState(ViewState.CancelState)
        }
    }


    private fun buildSearchTextView(context: Context): EditText {
        // The widget type follows the runtime subclass. The autocomplete version suggests after
        // one character and anchors its drop-down to this view's id.
        val editText: EditText = if (this is AutoCompleteImageView) {
            AutoCompleteTextView(context).apply {
                threshold = 1
                setDropDownBackgroundDrawable(ColorDrawable(Color.WHITE))
                setDropDownAnchor(this@ExpandableSearchView.id)
            }
        } else {
            EditText(context)
        }
        editText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.background = null
        editText.setTextColor(ContextCompat.getColor(context, R.color.black))

        editText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }
        editText.setHint(editText.hint)

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onSearchTextListener?.onTextChanged2(s.toString())
            }

            // Only non-empty text that differs from the label moves to FilledState. Emptying the
            // field changes no state.
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.isNotEmpty() && s.toString() != labelText) {
                    setState(ViewState.FilledState(s.toString()))
                }
            }
        })

        editText.setOnClickListener { v -> onSearchTextClick(v) }
        return editText
    }

    override fun onBarcodeCleared(barcodeResult: BarcodeResult?) {
        //do nothing
    }

    /**
     * Setting the text fires the text watcher, so a non-empty scan goes through FilledState and
     * the debounced search. The autocomplete variant also opens its drop-down.
     */
    override fun onBarcodeScanned(barcodeResult: BarcodeResult?) {
        searchTextView.setText(barcodeResult?.displayValue)
        if (this is AutoCompleteImageView)
            (this as AutoCompleteImageView).searchTextView.showDropDown()
    }

    /**
     * Only gaining focus changes state; losing focus is ignored.
     */
    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus)
            setState(ViewState.FocusedState)
    }


    private fun setDefaultText(text: String) {
        if (text == labelText) return
        labelText = text
        searchTextView.hint = text
    }

    private fun onSearchTextClick(v: View) {
        setState(ViewState.FocusedState)
    }

    private fun createSearchTextView(context: Context): EditText {
        return buildSearchTextView(context)
    }

    /**
     * Shows the empty-state icon only when one is configured and the field is empty. Otherwise the
     * right icon is left as it is.
     */
    private fun updateRightImage() {
        if (emptyStateImage != null && searchTextView.text.isEmpty()) {
            rightImageView.setImageDrawable(emptyStateImage)
            rightImageView.visibility = View.VISIBLE
        }
    }


    /**
     * Uses measured widths, so the result lacks the icon width until the view has been laid out.
     */
    fun getCollapsedDesiredWidth(): Int {
        return leftImageView.width + paddingStart + paddingEnd
    }

    /**
     * Adds the pixel width of the default hint, drawn at the field's current text size, to both
     * icon widths and the horizontal padding.
     */
    fun getExpandedDesiredWidth(): Int {
        val desired = leftImageView.width + rightImageView.width
        val paint = Paint()
        paint.textSize = searchTextView.textSize
        return desired + paint.measureText(defaultHint).toInt() + paddingStart + paddingEnd
    }

    /**
     * Falls back to the label when the typed text is blank.
     */
    protected open val textCollapsed: String
        get() {
            val text = searchTextView.text.toString()
            return if (text.isBlank()) labelText else text
        }

    open fun collapse() {
        setState(ViewState.CollapsedState)
    }

    /**
     * A minified view hides the field and shows the red dot while text remains, then returns
     * without hiding the right icon. A full view shows the label as hint when empty, drops focus
     * and hides the right icon.
     */
    protected open fun showCollapsedState() {
        if (minified) {
            searchTextView.visibility = View.GONE
            (leftImageView as RedDotView).setShowRedDot(searchTextView.text.isNotEmpty())
            return
        } else {
            if (searchTextView.text.isEmpty()) {
                searchTextView.hint = textCollapsed
            }
            searchTextView.clearFocus()
        }


        rightImageView.visibility = View.GONE
    }
    /**
     * Cancels any pending search before clearing. onCleared fires only when there was text to
     * remove. Setting empty text triggers the watcher, but that causes no state change.
     */
    protected open fun clearSearchText() {
        searchJob?.cancel()
        val text = searchTextView.text
        if (text.isNotEmpty()) {
            searchTextView.setText("")
            searchTextView.hint = defaultHint
            onSearchTextListener?.onCleared()
        } else {
            searchTextView.clearFocus()
        }
        rightImageView.visibility = View.GONE
    }

    /**
     * Restores the default hint over empty text. A minified view also shows the field, notifies
     * expandAnimator and hides the red dot.
     */
    protected open fun showExpandedState() {
        if (searchTextView.text.isEmpty()) {
            searchTextView.setText("")
            searchTextView.hint = defaultHint
        }
        if (minified) {
            searchTextView.visibility = View.VISIBLE
            expandAnimator?.onExpanded(this)
            (leftImageView as RedDotView).setShowRedDot(false)
        }
    }

    /**
     * Any non-empty text turns the right icon into the cancel button and restarts the debounced
     * search.
     */
    protected open fun setFilledState(newState: ViewState.FilledState) {
        rightImageView.setImageDrawable(cancelImage)
        rightImageView.visibility = View.VISIBLE
        dispatchSearchText(newState.inputText)
    }

    protected open fun setState(newState: ViewState) {
        when (newState) {
            ViewState.CollapsedState -> {
                // Returns before assignment, so currentState is unchanged and nothing is logged.
                if (currentState is ViewState.CollapsedState) {
                    return
                } else {
                    showCollapsedState()
                }
            }
            ViewState.ExpandedState -> {
                if (currentState !is ViewState.ExpandedState)
                    showExpandedState()
            }
            ViewState.FocusedState -> {
                if (currentState != ViewState.FocusedState)
                    updateRightImage()
            }
            is ViewState.FilledState -> {
                setFilledState(newState)
            }
            ViewState.CancelState -> {
                if (currentState !is ViewState.CancelState)
                    clearSearchText()
            }
            else -> {}
        }
        currentState = newState
        Log.d(logTag, "setState: " + currentState.javaClass.simpleName + " view " + labelText)
    }

    /**
     * Calls setState directly instead of collapse, so overrides of collapse, such as
     * AutoCompleteImageView's clearing of its selected item, do not run.
     */
    fun resetState() {
        setState(ViewState.CollapsedState)
    }


    val isSearchFocused: Boolean
        get() = searchTextView.isFocused

    /**
     * onTextChanged2 fires on every edit, onSearchSubmitted after the one-second debounce, and
     * onCleared only when non-empty text is cleared.
     */
    interface SearchTextListener {
        fun onTextChanged2(text: String)
        fun onSearchSubmitted(text: String)
        fun onCleared()
    }

    interface FocusClickListener {
        fun onFocusClick()
    }

    interface ExpandListener {
        fun onExpanded(expandableSearchView: ExpandableSearchView<*>)
    }
}
