/*
 * Reuses VerticalDrawerLayout's drag, settle and listener handling but treats the first child as
 * the one drawer. Its range runs from its laid-out top (offset 0) down one full layout height
 * (offset 1).
 */
package com.selvetor.athenagcl.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A VerticalDrawerLayout whose one child, the content, is dragged down from wherever no view
 * under the touch can scroll up. Released past the middle it settles at the bottom end, which the
 * listener hears as onDrawerOpened; before the middle it settles back. onDrawerSlide reports the
 * offset from 0 (in place) to 1 (at the bottom end).
 */
public class VerticalDragToEndLayout extends VerticalDrawerLayout {

    public VerticalDragToEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shapes the settle after a release, or after a lock.
     */
    public void setReleaseInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected boolean isDrawer(View child) {
        // Only child 0 is draggable. Any gravity but BOTTOM puts it on the top Edge, whose opening
        // direction is downward.
        return child == getChildAt(0);
    }

    @Override
    protected int closedTop(View content) {
        return 0;
    }

    @Override
    protected int openTop(View content) {
        return getHeight();
    }

    @Override
    protected boolean canDragFrom(View content, float y) {
        // Any start point qualifies, but track still refuses the drag when a view under the touch
        // can scroll that way.
        return true;
    }
}
