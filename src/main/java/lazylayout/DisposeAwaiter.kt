/*
 * Lets coroutines suspend until the modifier's first global-positioning callback. Each new waiter
 * stores its continuation; the callback resumes only the latest one, which then resumes the one it
 * replaced, unwinding the chain.
 */
package lazylayout

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.OnGloballyPositionedModifier

class DisposeAwaiter : OnGloballyPositionedModifier {
    private var disposed = false

    private var continuation: Continuation<Unit>? = null

    suspend fun awaitDispose() {
        if (disposed) return

        // An earlier waiter is released only after this one resumes
        val previousContinuation = continuation
        suspendCoroutine<Unit> {
            continuation = it
        }
        previousContinuation?.resume(Unit)
    }

    /**
     * Runs once: the flag makes later callbacks no-ops, and clearing the continuation stops a
     * stale resume. The coordinates argument is ignored.
     */
    override fun onGloballyPositioned(windowInsetsAnimationController: LayoutCoordinates) {
        if (!disposed) {
            disposed = true
            continuation?.resume(Unit)
            continuation = null
        }
    }
}
