/*
 * Single-argument function that returns the SavedStateOwner stored on a view under
 * ViewTagIds.savedStateTagId, or null when the tag is missing or holds another type.
 * ViewTreeOwners maps each view up the tree through it, and mapNotNull skips the nulls.
 */
package app.savedstate;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.view.View;

final class OwnerTagFinder extends Lambda implements Function1 {
    public static final OwnerTagFinder instance = new OwnerTagFinder();

    OwnerTagFinder() {
        super(1);
    }

    public final SavedStateOwner findOwnerTag(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Object tag = view.getTag(ViewTagIds.savedStateTagId);
        return tag instanceof SavedStateOwner ? (SavedStateOwner) tag : null;
    }

    @Override
    public java.lang.Object invoke(java.lang.Object p1) {
        return findOwnerTag((View) p1);
    }
}
