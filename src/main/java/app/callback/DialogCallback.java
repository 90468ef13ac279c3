package app.callback;

import android.os.Bundle;

import app.callbacks.FragmentChangeable;

/**
 * Implemented by a dialog-styled activity that shows fragments: it shows the fragment named by
 * fragmentId with its arguments. It is the host BaseFragment asks for a change (FragmentChangeable,
 * the other name of this callback): the change's action is the id of the fragment to show.
 */
public interface DialogCallback extends FragmentChangeable {
    void showFragment(int fragmentId, Bundle args);

    @Override
    default void onChange(int action, Bundle bundle) {
        showFragment(action, bundle);
    }
}
