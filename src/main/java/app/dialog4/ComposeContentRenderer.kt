package app.dialog4

import androidx.compose.runtime.Composable

/**
 * The Compose side of DialogContentRenderer: Kotlin dialogs override render as a composable, and
 * on the JVM it is the same render(Function0, Composer, int) that Java renderers implement and
 * DialogStackAdaptersKt.showCompose calls.
 */
interface ComposeContentRenderer {
    @Composable
    fun render(onDismiss: () -> Unit)
}
