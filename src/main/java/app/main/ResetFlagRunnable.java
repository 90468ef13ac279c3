/*
 * Clears the handler's finished flag, then calls its onRetry unless the handler has been
 * cancelled.
 */
package app.main;

class ResetFlagRunnable implements Runnable {
    final MainFragment.ActionHandler handler;

    ResetFlagRunnable(MainFragment.ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.finished = Boolean.FALSE;
        if (!handler.cancelled) {
            handler.onRetry();
        }
    }
}
