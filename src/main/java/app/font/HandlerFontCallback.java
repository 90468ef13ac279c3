package app.font;

import android.graphics.Typeface;
import android.os.Handler;

/**
 * Hands the result of a font request to a FontProvider.FontResultCallback on the thread of the
 * given Handler: the typeface when the load succeeded, otherwise its result code.
 */
class HandlerFontCallback {
    private final FontProvider.FontResultCallback callback;
    private final Handler handler;

    HandlerFontCallback(FontProvider.FontResultCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    void deliver(FontLoader.TypefaceResult result) {
        if (result.isSuccess()) {
            final Typeface typeface = result.typeface;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTypefaceRetrieved(typeface);
                }
            });
        } else {
            final int reason = result.resultCode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTypefaceRequestFailed(reason);
                }
            });
        }
    }
}
