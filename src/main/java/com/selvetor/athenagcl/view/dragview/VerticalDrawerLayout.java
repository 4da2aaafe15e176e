/*
 * Slides drawers vertically over a FrameLayout's content and keeps each drawer's place as an
 * offset, from 0 closed to 1 open, in a per-edge Edge record. track picks a candidate on DOWN and
 * hands it to ViewDragHelper with captureChildView once a MOVE qualifies. The helper's later moves
 * come back through clampViewPositionVertical and onViewPositionChanged into dragged, which turns
 * the top into an offset. A release, openDrawer, closeDrawers or a lock calls settle, and mSettler
 * then animates offsets frame by frame. onLayout reapplies the stored offsets after every layout
 * pass.
 */
package com.selvetor.athenagcl.view.dragview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A DrawerLayout that opens up and down. The first child is the content; a child with
 * android:layout_gravity "top" or "bottom" is a drawer kept beyond that edge. A drawer is dragged
 * from a band of setEdgeSize pixels around its free side (the layout's edge while it is closed),
 * or moved by openDrawer and closeDrawers. Released past half way it settles open, else closed.
 * The listener hears onDrawerSlide, onDrawerOpened and onDrawerClosed as from a DrawerLayout.
 */
public class VerticalDrawerLayout extends FrameLayout {
    /**
     * Every settle lasts this many milliseconds, whatever distance is left, so a drawer half way
     * takes as long as one fully closed.
     */
    private static final int SETTLE_DURATION = 300;

    /**
     * The state of the drawer at one edge. Index 0 of mEdges is the top, 1 the bottom.
     */
    private static class Edge {
        float offset;
        boolean opened;
        int lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
        /**
         * The drawer animating at this edge, or null when none is. Clearing it stops that edge's
         * settle at the next frame.
         */
        View settling;
        float from;
        float to;
        long start;
    }

    private final Edge[] mEdges = {new Edge(), new Edge()};
    private final ViewDragHelper mDragger;
    private DrawerLayout.DrawerListener mListener;
    private int mEdgeSize;
    /**
     * The drawer chosen at the last DOWN, or null. MOVE events only ever capture this one.
     */
    private View mCandidate;
    private float mDownX;
    private float mDownY;
    protected Interpolator mInterpolator = new DecelerateInterpolator();

    /**
     * Moves each settling drawer a frame further, until its time is up.
     */
    private final Runnable mSettler = new Runnable() {
        @Override
        public void run() {
            boolean more = false;
            for (Edge e : mEdges) {
                View v = e.settling;
                if (v == null) {
                    continue;
                }
                // Example: 150 ms into a settle from 0 to 1, t is 0.5 and the default
                // DecelerateInterpolator gives 1 - 0.5², so the offset is 0.75.
                float t = (AnimationUtils.currentAnimationTimeMillis() - e.start) / (float) SETTLE_DURATION;
                if (t < 1) {
                    setOffset(v, e.from + (e.to - e.from) * mInterpolator.getInterpolation(t));
                    more = true;
                } else {
                    // Cleared before the final offset is set and reported, so a listener that
                    // starts a new settle in onDrawerOpened or onDrawerClosed is not overwritten.
                    e.settling = null;
                    setOffset(v, e.to);
                    dispatchState(v);
                }
            }
            if (more) {
                ViewCompat.postOnAnimation(VerticalDrawerLayout.this, this);
            }
        }
    };

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragger = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Drawers are captured by track alone.
                return false;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeping the current left means a captured drawer only ever moves up or down.
                return child.getLeft();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return clamp(child, top);
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                dragged(child);
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Only the position at release decides, since yvel is ignored: a quick flick that
                // ends at offset 0.4 still settles closed.
                settle(child, edgeOf(child).offset > 0.5f);
            }
        });
        mEdgeSize = mDragger.getEdgeSize();
    }

    /**
     * Returns Gravity.TOP or Gravity.BOTTOM for a drawer, from its android:layout_gravity.
     */
    public static int getDrawerViewGravity(View drawer) {
        // Masking keeps only the vertical part, so layout_gravity "top|center_horizontal" still
        // counts as TOP.
        return ((FrameLayout.LayoutParams) drawer.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        mListener = listener;
    }

    /**
     * Sets how far from a drawer's free side a drag may start, in pixels.
     */
    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    /**
     * True once the drawer has settled fully open, until it closes again.
     */
    public boolean isDrawerOpen(int gravity) {
        return edge(gravity).opened;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) {
            settle(drawer, true);
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                settle(getChildAt(i), false);
            }
        }
    }

    /**
     * Takes DrawerLayout's LOCK_MODE_ values. A locked drawer cannot be dragged, and it settles
     * closed or open as the mode says; calls still move it.
     */
    public void setDrawerLockMode(int mode, int gravity) {
        edge(gravity).lockMode = mode;
        View drawer = findDrawer(gravity);
        // Any mode other than unlocked moves the drawer at once: LOCK_MODE_LOCKED_OPEN opens it,
        // and every other locked mode closes it. Unlocking leaves it where it is.
        if (drawer != null && mode != DrawerLayout.LOCK_MODE_UNLOCKED) {
            settle(drawer, mode == DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }

    public void setDrawerLockMode(int mode) {
        setDrawerLockMode(mode, Gravity.TOP);
        setDrawerLockMode(mode, Gravity.BOTTOM);
    }

    protected boolean isDrawer(View child) {
        int gravity = getDrawerViewGravity(child);
        return gravity == Gravity.TOP || gravity == Gravity.BOTTOM;
    }

    /**
     * The top of the drawer when closed: just beyond its edge.
     */
    protected int closedTop(View drawer) {
        // Example: a top drawer 200 px tall closes at top -200, wholly above the layout, and a
        // bottom one closes at the layout's height, wholly below it.
        return edgeOf(drawer) == mEdges[0] ? -drawer.getHeight() : getHeight();
    }

    /**
     * The top of the drawer when open: against its edge.
     */
    protected int openTop(View drawer) {
        return edgeOf(drawer) == mEdges[0] ? 0 : getHeight() - drawer.getHeight();
    }

    /**
     * Whether a touch at y may drag the drawer: within the edge size of its free side.
     */
    protected boolean canDragFrom(View drawer, float y) {
        // A top drawer's free side is its bottom and a bottom drawer's is its top. While closed,
        // these lie on the layout's edges, at 0 and getHeight().
        int side = edgeOf(drawer) == mEdges[0] ? drawer.getBottom() : drawer.getTop();
        return Math.abs(y - side) <= mEdgeSize;
    }

    private Edge edge(int gravity) {
        return mEdges[gravity == Gravity.BOTTOM ? 1 : 0];
    }

    private Edge edgeOf(View drawer) {
        return edge(getDrawerViewGravity(drawer));
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && edgeOf(child) == edge(gravity)) {
                return child;
            }
        }
        return null;
    }

    private int clamp(View drawer, int top) {
        int a = closedTop(drawer);
        int b = openTop(drawer);
        // The bounds are ordered first because a bottom drawer's open top lies above its closed
        // top. Example: a top drawer 200 px tall gives -200 and 0, so 50 becomes 0 and -300
        // becomes -200.
        return Math.max(Math.min(a, b), Math.min(Math.max(a, b), top));
    }

    /**
     * Places the drawer at offset (0 closed, 1 open) and reports a change to the listener.
     */
    private void setOffset(View drawer, float offset) {
        int closed = closedTop(drawer);
        // Moves the view by the difference from its current top. Example: a 200 px bottom drawer
        // in a 1000 px layout closes at 1000 and opens at 800, so offset 0.5 puts its top at 1000
        // + round(0.5 × -200) = 900.
        drawer.offsetTopAndBottom(closed + Math.round(offset * (openTop(drawer) - closed)) - drawer.getTop());
        Edge e = edgeOf(drawer);
        // An unchanged offset, as in an onLayout pass, repositions the view without notifying the
        // listener.
        if (offset != e.offset) {
            e.offset = offset;
            if (mListener != null) {
                mListener.onDrawerSlide(drawer, offset);
            }
        }
    }

    /**
     * Takes the offset from where a drag has put the drawer.
     */
    private void dragged(View drawer) {
        int closed = closedTop(drawer);
        int range = openTop(drawer) - closed;
        // A zero range, as with a drawer of zero height, would make the offset infinite or NaN, so
        // no offset is taken then.
        if (range != 0) {
            // Example: the 200 px bottom drawer dragged to top 950 gives (950 - 1000) / -200 =
            // 0.25.
            setOffset(drawer, (drawer.getTop() - closed) / (float) range);
        }
    }

    private void settle(View drawer, boolean open) {
        Edge e = edgeOf(drawer);
        e.settling = drawer;
        e.from = e.offset;
        e.to = open ? 1 : 0;
        e.start = AnimationUtils.currentAnimationTimeMillis();
        removeCallbacks(mSettler);
        ViewCompat.postOnAnimation(this, mSettler);
    }

    /**
     * Tells the listener of a drawer that has come to rest fully open or closed.
     */
    private void dispatchState(View drawer) {
        Edge e = edgeOf(drawer);
        // Exact comparisons hold because a settle always ends with setOffset of exactly 0 or 1,
        // and this method only runs at the end of a settle.
        if (e.offset == 1 && !e.opened) {
            e.opened = true;
            if (mListener != null) {
                mListener.onDrawerOpened(drawer);
            }
        } else if (e.offset == 0 && e.opened) {
            e.opened = false;
            if (mListener != null) {
                mListener.onDrawerClosed(drawer);
            }
        }
    }

    /**
     * Whether v, or a view in it under (x, y), can scroll against a drag of dy.
     */
    private static boolean canScroll(View v, int dy, int x, int y) {
        if (v.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
            return false;
        }
        // A positive dy is a finger moving down, which scrolls content towards its top, hence the
        // negated direction.
        if (v.canScrollVertically(-dy)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are checked from last to first, topmost drawn first. The point is moved
            // into each child's own coordinates by adding this group's scroll and subtracting the
            // child's position.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (canScroll(child, dy, x + v.getScrollX() - (int) child.getX(), y + v.getScrollY() - (int) child.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On a DOWN, picks the unlocked drawer the touch may drag. On a MOVE past the touch slop that
     * is more up or down than sideways, opens it further or closes it, and no view under the touch
     * can scroll that way, captures it where the finger has moved it. Returns whether a drawer is
     * being dragged.
     */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mCandidate = null;
            // Where bands overlap, the drawer open furthest wins.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Locked drawers are passed over. On equal offsets the earlier child stays the
                // candidate, since only a strictly larger offset replaces it.
                if (isDrawer(child) && edgeOf(child).lockMode == DrawerLayout.LOCK_MODE_UNLOCKED
                        && canDragFrom(child, mDownY)
                        && (mCandidate == null || edgeOf(child).offset > edgeOf(mCandidate).offset)) {
                    mCandidate = child;
                }
            }
            // The drag is this layout's, not that of a drag-to-end layout around it.
            if (mCandidate != null && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mCandidate != null
                && mDragger.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
            Edge e = edgeOf(mCandidate);
            float dy = ev.getY() - mDownY;
            // A closed top drawer accepts only a downward move and a closed bottom drawer only an
            // upward one; once partly open, either direction passes. canScroll is given the DOWN
            // point in the candidate's own coordinates.
            if (Math.abs(dy) > mDragger.getTouchSlop() && Math.abs(dy) > Math.abs(ev.getX() - mDownX)
                    && (e.offset > 0 || (dy > 0) == (e == mEdges[0]))
                    && !canScroll(mCandidate, (int) dy, (int) (mDownX - mCandidate.getX()),
                    (int) (mDownY - mCandidate.getY()))) {
                e.settling = null;
                mDragger.captureChildView(mCandidate, ev.getPointerId(0));
                // ViewDragHelper takes over from the drawer's present top, so the drawer is first
                // moved by the whole dy travelled since DOWN, kept within its range, to sit under
                // the finger.
                mCandidate.offsetTopAndBottom(clamp(mCandidate, mCandidate.getTop() + (int) dy) - mCandidate.getTop());
                dragged(mCandidate);
            }
        }
        // Also true for every event of a drag already under way, so onInterceptTouchEvent keeps
        // taking the gesture from the children.
        return mDragger.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called before track and kept in a variable, so the helper sees every event, DOWN
        // included, even when track already returns true.
        boolean intercept = mDragger.shouldInterceptTouchEvent(ev);
        return track(ev) || intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDragger.processTouchEvent(ev);
        track(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout places a drawer by its gravity, against its edge, which is its open
        // place. The loop below restores the stored offset, so a layout pass never pops a closed
        // drawer into view.
        super.onLayout(changed, left, top, right, bottom);
        // Puts each drawer back where its offset says.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                setOffset(child, edgeOf(child).offset);
            }
        }
    }
}
