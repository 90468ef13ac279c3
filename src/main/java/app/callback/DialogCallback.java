package app.callback;

import android.os.Bundle;

/**
 * Implemented by a dialog-styled activity that shows fragments: it shows the fragment named by
 * fragmentId with its arguments.
 */
public interface DialogCallback {
    void showFragment(int fragmentId, Bundle args);
}
