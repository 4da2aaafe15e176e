/*
 * Intercepts a touch only once it has turned into a horizontal swipe, so until then the children
 * get taps as usual. From that point the rest of the gesture comes to onTouchEvent, and both paths
 * feed the same tracking state.
 */
package com.selvetor.athenagcl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout around the input and the result. A sideways swipe across it, once past
 * the touch slop and then released more than a third of its width from where it began, runs
 * mClearRunnable. Taps still reach the children.
 */
public class DisplayContainer extends LinearLayout {

    /**
     * Run after a sideways swipe. Set by the Controller.
     */
    public Runnable mClearRunnable;

    private final int mTouchSlop;
    private boolean mLocked = false;
    private boolean mSwiping = false;
    private float mDownX, mDownY;

    public DisplayContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * While locked (the history drawer is open), swipes are ignored.
     */
    public void lockDrag(boolean lock) {
        mLocked = lock;
        mSwiping = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here hands the rest of the gesture to onTouchEvent and sends
        // ACTION_CANCEL to the child that had it.
        return !mLocked && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        // Returning true even for ACTION_DOWN, which arrives here when no child took it, keeps the
        // rest of that gesture coming to this view.
        return true;
    }

    /**
     * Follows one gesture and returns whether it has become a sideways swipe. On release of a swipe
     * that went far enough, mClearRunnable runs.
     */
    private boolean track(MotionEvent ev) {
        // On ACTION_DOWN dx still uses the last gesture's start point, but that case does not read
        // it.
        final float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The move must be mostly horizontal: a move of 40 px across and 50 px down does
                // not yet count.
                if (!mSwiping && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // Keeps the parents (the drawers) from taking the gesture over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // getWidth() / 3 is integer division, so on a 1080 px wide view the finger must
                // end more than 360 px from where it went down.
                if (mSwiping && Math.abs(dx) > getWidth() / 3 && mClearRunnable != null) {
                    mClearRunnable.run();
                }
                mSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                break;
        }
        return mSwiping;
    }
}
