package app.savedstate;

import S6.l_2;

import T6.s_2;
import T6.t_2;

import android.view.View;

final class OwnerTagFinder extends t_2 implements l_2 {
    public static final OwnerTagFinder instance = new OwnerTagFinder();

    OwnerTagFinder() {
        super(1);
    }

    /**
     * A missing tag and a tag of another type both give null.
     */
    public final SavedStateOwner findOwnerTag(View view) {
        s_2.f(view, "view");
        Object tag = view.getTag(ViewTagIds.savedStateTagId);
        return tag instanceof SavedStateOwner ? (SavedStateOwner) tag : null;
    }

    @Override
    public java.lang.Object j(java.lang.Object p1) {
        return findOwnerTag((View) p1);
    }
}
