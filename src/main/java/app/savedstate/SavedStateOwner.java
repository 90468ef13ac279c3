package app.savedstate;

import androidx.lifecycle.r_2;
import androidx.savedstate.a_2;

/**
 * Owner whose lifecycle and registry SavedStateRestorer works with.
 */
public interface SavedStateOwner extends r_2 {
    a_2 getSavedStateRegistry();
}
