package app.callback;

import android.os.Bundle;

import app.callbacks.FragmentChangeable;

/**
 * Implemented by the activities that show the app's fragments by id: a hosted fragment's request
 * for a change (its action is the id of the fragment to show, with that fragment's arguments)
 * comes to showFragment.
 */
public interface DialogCallback extends FragmentChangeable {

    void showFragment(int fragmentId, Bundle args);

    @Override
    default void onChange(int action, Bundle bundle) {
        showFragment(action, bundle);
    }
}
