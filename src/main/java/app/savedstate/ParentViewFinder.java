/*
 * Single-argument function that gives a view's parent when that parent is itself a View, else
 * null; that null at the top of the hierarchy ends the upward walk in
 * ViewTreeOwners.findViewTreeOwner.
 */
package app.savedstate;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.view.View;
import android.view.ViewParent;

final class ParentViewFinder extends Lambda implements Function1 {
    public static final ParentViewFinder instance = new ParentViewFinder();

    ParentViewFinder() {
        super(1);
    }

    public final View findParent(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        ViewParent it = view.getParent();
        return it instanceof View ? (View) it : null;
    }

    @Override
    public Object invoke(Object p1) {
        return findParent((View) p1);
    }
}
