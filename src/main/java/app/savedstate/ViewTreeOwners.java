/*
 * Stores a SavedStateOwner on a view as a tag and finds the nearest one by walking from the view
 * up through its View parents.
 */
package app.savedstate;

import kotlin.sequences.SequencesKt;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeOwners {

    public static final SavedStateOwner findViewTreeOwner(View $this$findViewTreeOwner) {
        Intrinsics.checkNotNullParameter($this$findViewTreeOwner, "<this>");
        // The view itself is checked first and the first tagged owner wins; if no view up to the
        // root carries one, the result is null.
        return (SavedStateOwner) SequencesKt.firstOrNull(SequencesKt.mapNotNull(
                SequencesKt.generateSequence($this$findViewTreeOwner, ParentViewFinder.instance),
                OwnerTagFinder.instance
        ));
    }

    public static final void setViewTreeOwner(View $this$setViewTreeOwner, SavedStateOwner owner) {
        Intrinsics.checkNotNullParameter($this$setViewTreeOwner, "<this>");
        $this$setViewTreeOwner.setTag(ViewTagIds.savedStateTagId, owner);
    }
}
