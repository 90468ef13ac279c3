package app.products.panel;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * WeakCallbackHandler is a Handler implementation that uses a WeakReference to its Callback.
 * This prevents memory leaks by allowing the callback object to be garbage collected
 * if it's not being used elsewhere, even if this Handler still holds a reference to it.
 */
public class WeakCallbackHandler extends Handler {

    /**
     * The callback is held only weakly. The caller must keep its own strong reference, or messages
     * are silently dropped once it is collected.
     */
    private WeakReference callbackRef;

    public WeakCallbackHandler(Callback callback) {
        callbackRef = new WeakReference(callback);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        Callback callback = (Callback) callbackRef.get();
        // Only pass the message if the callback is still alive
        if(callback != null) {
            callback.handleMessage(msg);
        }
    }
}
