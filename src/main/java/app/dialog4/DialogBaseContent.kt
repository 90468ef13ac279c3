/*
 * Renders a BaseDialog state through PappDialogContent. Each id button is wrapped so that a click
 * also reports its id through state.onResult. For full-screen dialogs, it focuses the first usable
 * EditText in the custom view and requests the soft keyboard.
 */
package app.dialog4

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import app.dialog2.PappDialogContent

@Composable
private fun autoShowKeyboard(view2: View?) {
    LaunchedEffect(view2) {
        // Runs once per view2 value. Posting defers focus and the keyboard request until the work
        // already queued on the EditText's thread has run.
        view2?.let { findEditText(it)?.let { textEdit -> textEdit.post { showKeyboard(textEdit) } } }
    }
}

private fun showKeyboard(textEdit: EditText) {

    textEdit.requestFocus()
    val imm = textEdit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Without an InputMethodManager the safe cast yields null, and the field still gets focus but
    // no keyboard request.
    imm?.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT)

}

@Composable
fun DialogBaseContent(state: BaseDialog, onDismissRequest: () -> Unit) {
    // Wrap the items with proper click handlers
    val buttonItems = remember(state) {
        // Rebuilt only when state changes. Each copy calls the original handler first, then
        // reports the same id.
        state.items.map { item ->
            item.copy(
                item.text, item.id, { id: Int ->
                    item.onClick(id)
                    state.onResult(id)
                }, item.dismissOnClick, item.enabled
            )
        }
    }

    if(state.isFullScreen)autoShowKeyboard(state.view2)

    PappDialogContent(
        title = state.title,
        message = state.message,
        stackedButtons = state.isDismissOnBack,
        onDismissRequest = onDismissRequest,
        view = state.view2,
        customContent = state.content as (@Composable () -> Unit)?,
        fullHeight = state.isFooterHidden,
        buttonsWithId = buttonItems,
        defaultButtons = state.buttons
    )
}

// Depth-first search for the first enabled, focusable EditText in the view tree
private fun findEditText(view: View): EditText? {
    return when (view) {
        is EditText -> if (view.isEnabled && view.isFocusable) view else null
        is ViewGroup -> (0 until view.childCount)
            .firstNotNullOfOrNull { i ->
                findEditText(view.getChildAt(i))
            }
        else -> null
    }
}
