package com.mellelor.pos.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Width animations of the search views in a row.
 */
public final class ViewAnimations {

    private static final long DURATION = 200L;

    private ViewAnimations() {
    }

    /**
     * The opened search view grows to its expanded width (at most what the row leaves it) while
     * every other search view of the row collapses to its icon.
     */
    public static void expandSearch(LinearLayout container, ExpandableSearchView opened) {
        int others = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != opened && child instanceof ExpandableSearchView) {
                ExpandableSearchView search = (ExpandableSearchView) child;
                search.collapse();
                others += search.getCollapsedDesiredWidth();
                animateWidth(search, search.getCollapsedDesiredWidth());
            }
        }
        int free = container.getWidth() - container.getPaddingStart() - container.getPaddingEnd() - others;
        animateWidth(opened, Math.max(Math.min(opened.getExpandedDesiredWidth(), free), opened.getCollapsedDesiredWidth()));
    }

    private static void animateWidth(final View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            // A weight would override the width being animated.
            ((LinearLayout.LayoutParams) params).weight = 0f;
        }
        ValueAnimator animator = ValueAnimator.ofInt(view.getWidth(), width);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            view.getLayoutParams().width = (Integer) a.getAnimatedValue();
            view.requestLayout();
        });
        animator.start();
    }
}
