package app.compose;

import S6.l_2;

/**
 * The listener is fixed at construction; there is no setter.
 */
public final class CallbackHolder {
    private l_2 callback;

    public CallbackHolder(l_2 listener) {
        this.callback = listener;
    }

    public final l_2 getCallback() {
        return callback;
    }
}
