/*
 * Holds one Function1, set when the holder is built and read back through a getter; nothing here
 * replaces it.
 */
package app.compose;

import kotlin.jvm.functions.Function1;

public final class CallbackHolder {
    private Function1 callback;

    public CallbackHolder(Function1 listener) {
        this.callback = listener;
    }

    public final Function1 getCallback() {
        return callback;
    }
}
