package app.callbacks;

import android.os.Bundle;

/**
 * Implemented by the activity that hosts the main fragments: a fragment asks it for a change (an
 * action code with its arguments), such as switching to another fragment.
 */
public interface FragmentChangeable {

    void onChange(int action, Bundle bundle);
}
