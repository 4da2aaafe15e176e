/*
 * Attach it with setOnTouchListener, and give makeScrollListener's result to the same list's
 * setOnScrollListener, or swipes are never paused while scrolling. A gesture runs DOWN, which
 * finds the row and asks canDismiss, then MOVE, which decides on a swipe and drags the row, then
 * UP or CANCEL, which slides the row out or restores it. Row views and positions wait in the
 * pending lists until every running slide has ended, and only then is the callback told.
 */
package com.selvetor.athenagcl.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selvetor.athenagcl.utils.AnimUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A ListView's OnTouchListener that lets rows be swiped sideways. A row dragged past the touch
 * slop follows the finger and fades; released more than a third of the list's width away, it
 * slides out and, once every slide under way has ended, DismissCallbacks.onDismiss gets the
 * positions, highest first. Shorter swipes and ACTION_CANCEL put the row back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private static final long ANIMATION_TIME = 200;

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;

    /**
     * Set from the scroll listener; while it is true, new gestures are not tracked.
     */
    private boolean mPaused = false;
    private boolean mSwiping = false;
    private float mDownX, mDownY;
    /**
     * The row under the finger, or null when there is none or canDismiss refused it; every later
     * case checks it first.
     */
    private View mDownView;
    private int mDownPosition;

    private final ArrayList<Integer> mPendingPositions = new ArrayList<Integer>();
    private final ArrayList<View> mPendingViews = new ArrayList<View>();
    /**
     * Counts the slides started but not yet ended; onDismiss waits for it to reach 0.
     */
    private int mSlidingCount = 0;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /**
     * A scroll listener for the same list: swiping is paused while the user scrolls it.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // On ACTION_DOWN dx is stale, but that case does not read it.
        final float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownView = null;
                mSwiping = false;
                if (mPaused) {
                    return false;
                }
                mDownX = ev.getX();
                mDownY = ev.getY();
                Rect rect = new Rect();
                // Hit rectangles are in the list's coordinates, so this finds the right row only
                // when the listener is attached to mListView itself.
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    View child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) mDownX, (int) mDownY)) {
                        mDownPosition = mListView.getPositionForView(child);
                        if (mCallbacks.canDismiss(mDownPosition)) {
                            mDownView = child;
                        }
                        // The first row containing the point ends the search, whether or not it
                        // may be dismissed.
                        break;
                    }
                }
                // Returning false lets the list see the down event too, so taps and scrolls still
                // start normally.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDownView == null || mPaused) {
                    return false;
                }
                if (!mSwiping && Math.abs(dx) > mSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list stops its own tap, long press and scroll handling of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(dx);
                    // The row is fully transparent at half the list's width: on a 1000 px list, dx
                    // = 250 gives alpha 0.5 and dx = 500 gives 0.
                    mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / mListView.getWidth()));
                    // Consuming the move keeps it from the list while the row is dragged.
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (mDownView == null || !mSwiping) {
                    mDownView = null;
                    return false;
                }
                // Integer division: on a 1000 px list the release point must be more than 333 px
                // from the start, and the sign of dx picks the side.
                if (Math.abs(dx) > mListView.getWidth() / 3) {
                    slideOut(mDownView, mDownPosition, dx > 0);
                } else {
                    mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).start();
                }
                mDownView = null;
                mSwiping = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).start();
                }
                mDownView = null;
                mSwiping = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Slides the row out of the list. When the last slide under way ends, the rows are put back in
     * place (they are recycled) and onDismiss gets all their positions, highest first.
     */
    private void slideOut(final View row, int position, boolean toRight) {
        // A second row can be swiped while the first is still sliding; both join the pending lists
        // and are reported together.
        mSlidingCount++;
        mPendingPositions.add(position);
        mPendingViews.add(row);
        final int width = mListView.getWidth();
        AnimUtils.withEndAction(row.animate().translationX(toRight ? width : -width).alpha(0)
                .setDuration(ANIMATION_TIME), new Runnable() {
            @Override
            public void run() {
                // Every slide but the last one to end returns here.
                if (--mSlidingCount > 0) {
                    return;
                }
                // Highest first means a caller removing positions one by one from its data never
                // shifts a position still to be removed, for example 7, 3, 1 rather than 1, 3, 7.
                Collections.sort(mPendingPositions, Collections.reverseOrder());
                int[] positions = new int[mPendingPositions.size()];
                for (int i = 0; i < positions.length; i++) {
                    positions[i] = mPendingPositions.get(i);
                }
                for (View v : mPendingViews) {
                    v.setTranslationX(0);
                    v.setAlpha(1);
                }
                // The lists are cleared before the callback, so a batch is reported once and a
                // later swipe starts from empty lists.
                mPendingPositions.clear();
                mPendingViews.clear();
                mCallbacks.onDismiss(mListView, positions);
            }
        }).start();
    }
}
