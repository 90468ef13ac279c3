package app.savedstate;

import S6.l_2;

import T6.s_2;
import T6.t_2;

import android.view.View;
import android.view.ViewParent;

final class ParentViewFinder extends t_2 implements l_2 {
    public static final ParentViewFinder instance = new ParentViewFinder();

    ParentViewFinder() {
        super(1);
    }

    /**
     * Returns null when the parent is not a View, as at the top of a view hierarchy.
     */
    public final View findParent(View view) {
        s_2.f(view, "view");
        ViewParent it = view.getParent();
        return it instanceof View ? (View) it : null;
    }

    @Override
    public Object j(Object p1) {
        return findParent((View) p1);
    }
}
