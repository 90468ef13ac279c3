/*
 * Saved-state registry owner type that ViewTreeOwners stores on view tags and SavedStateRestorer
 * attaches to.
 */
package app.savedstate;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

public interface SavedStateOwner extends SavedStateRegistryOwner {
    SavedStateRegistry getSavedStateRegistry();
}
