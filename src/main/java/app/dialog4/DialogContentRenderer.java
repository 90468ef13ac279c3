package app.dialog4;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;

public interface DialogContentRenderer extends ComposeContentRenderer {
    /**
     * Draws the dialog body with composer. function0 is an action handed to the content.
     */
    // void render(Function0 function0, Composer composer, int i), declared by ComposeContentRenderer
}
