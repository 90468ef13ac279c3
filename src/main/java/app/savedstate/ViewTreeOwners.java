package app.savedstate;

import Z6.j_2;

import android.view.View;

import T6.s_2;

public abstract class ViewTreeOwners {

    /**
     * Combines ParentViewFinder, which steps to the parent View, with OwnerTagFinder, which reads
     * the owner tag of each view.
     */
    public static final SavedStateOwner findViewTreeOwner(View $this$findViewTreeOwner) {
        s_2.f($this$findViewTreeOwner, "<this>");
        return (SavedStateOwner) j_2.o(j_2.t(
                j_2.g($this$findViewTreeOwner, ParentViewFinder.instance),
                OwnerTagFinder.instance
        ));
    }

    /**
     * Stores owner under the same key that OwnerTagFinder reads.
     */
    public static final void setViewTreeOwner(View $this$setViewTreeOwner, SavedStateOwner owner) {
        s_2.f($this$setViewTreeOwner, "<this>");
        $this$setViewTreeOwner.setTag(ViewTagIds.savedStateTagId, owner);
    }
}
