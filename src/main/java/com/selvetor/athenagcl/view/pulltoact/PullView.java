/*
 * Hosts two children, a menu and a content view, and lets a downward drag slide the content down
 * with the menu kept just above it. While closed, touch interception watches for a mostly vertical
 * downward drag past the touch slop; startMoving then switches to MENU_MOVING and onTouchEvent
 * moves the content with the finger. On release a Scroller with a quintic ease-out carries the
 * content back to the top, and closeMenu hides the menu and resets state. mState and mHostOffsetY
 * are shared by layout, drawing and touch handling: layout places the content at that offset while
 * not closed, and drawing fades the menu in as it grows.
 */
package com.selvetor.athenagcl.view.pulltoact;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.selvetor.athenagcl.R;

import java.util.ArrayList;

/**
 * A view with menu which is hidden behind other view, and user can
 * get access to this menu by pulling down root view.
 *
 */
public class PullView extends ViewGroup {

    /**
     * Values held in mState; only MENU_CLOSED hides the menu from drawing and leaves the content
     * laid out at offset 0.
     */
    public static final int MENU_CLOSED = 101;
    public static final int MENU_CLOSING = 102;
    public static final int MENU_OPENING = 104;
    public static final int MENU_MOVING = 105;

    /**
     * Drives the scroller animation of the content offset.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                final int currY = mScroller.getCurrY();
                if (currY == mScroller.getFinalY()) {
                    mScroller.abortAnimation();
                }
                setHostTop(currY);
                ViewCompat.postOnAnimation(PullView.this, this);
            }
            // Checked every frame, so the menu closes as soon as the content is back at the top;
            // closeMenu's state check makes later calls do nothing.
            if (mContentView.getTop() <= 0) {
                closeMenu();
            }
        }
    };

    private int mState = MENU_CLOSED;
    /**
     * Set by enablePull; when false all touch events fall through to the default ViewGroup
     * handling.
     */
    private boolean mShouldPull;
    /**
     * True until a drag starts; startMoving clears it and release resets it.
     */
    private boolean mIdle;
    private int mStartY;
    private View mMenu;
    private View mContentView;
    /**
     * Current content top in pixels as set by setHostTop, never negative; onLayout reuses it so a
     * relayout keeps the content in place.
     */
    private int mHostOffsetY;
    /**
     * Content top when the drag began, so finger movement is added to it rather than to zero.
     */
    private int mStartedHostOffsetY;
    private Scroller mScroller;
    private int mStartX;
    private int mTouchSlop;
    /**
     * Armed by ACTION_DOWN while closed; a horizontal drift past the slop or the end of the
     * gesture disarms it, and only an armed gesture can start a drag.
     */
    private boolean mMoving = false;
    private ArrayList<OnPullListener> mOnRootViewMenuListeners;

    {
        mShouldPull = true;
        mIdle = true;
        mOnRootViewMenuListeners = new ArrayList<OnPullListener>();
    }

    public PullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // quintic ease-out
        mScroller = new Scroller(context, new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Computes (input - 1)^5 + 1: input 0 gives 0, 1 gives 1, and 0.5 gives 0.96875,
                // so most of the travel happens early.
                float t = input - 1.0f;
                float sqr = t * t;
                return sqr * sqr * t + 1.0f;
            }
        });
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullView(Context context) {
        this(context, null);
    }

    public PullView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Used by animateCloseMenu; the shorter two-argument startAnimate uses 550 ms.
     */
    private static final int ANIMATION_DURATION = 700;

    public void enablePull(boolean enable) {
        mShouldPull = enable;
    }

    private void startAnimate(final int startY, final int destY) {
        startAnimate(startY, destY, 550L);
    }

    private void startAnimate(final int startY, final int destY,
            final long durationMillis) {
        // The sign of dy picks the state: startAnimate(300, 0) gives dy = -300 and MENU_CLOSING,
        // and a dy of 0 also counts as closing.
        int dy = destY - startY;
        mScroller.startScroll(0, startY, 0, dy, (int) durationMillis);
        ViewCompat.postOnAnimation(this, mScrollRunnable);

        if (dy > 0) {
            mState = MENU_OPENING;
            for (OnPullListener listener : mOnRootViewMenuListeners) {
                listener.onMenuStartOpening();
            }
        } else {
            mState = MENU_CLOSING;
            for (OnPullListener listener : mOnRootViewMenuListeners) {
                listener.onMenuStartClosing();
            }
        }
    }

    private void setHostTop(int top) {
        // Negative targets clamp to 0, so dragging above the starting point leaves the content at
        // the top.
        if (top < 0) {
            top = 0;
        }
        if (top != mHostOffsetY) {
            mHostOffsetY = top;
            // Example: content top 120 and target 200 give dy = 80, and menu and content move
            // together by that amount.
            int dy = top - mContentView.getTop();

            // when we call offsetTopAndBottom, we add to the existing
            // offset. therefore must always call setHostTop with a
            // final destination, otherwise it could animate jerkily
            // as it thought it was already at the new position.
            mContentView.offsetTopAndBottom(dy);
            mMenu.offsetTopAndBottom(dy);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Shows the menu and scrolls the content from the menu's height back to 0 over 700 ms; ignored
     * while already closing.
     */
    public void animateCloseMenu() {
        if (mState != MENU_CLOSING) {
            mMenu.setVisibility(View.VISIBLE);
            startAnimate(mMenu.getHeight(), 0, ANIMATION_DURATION);
        }
    }

    public void closeMenu() {
        // The requested layout puts the content back at offset 0, because onLayout uses no offset
        // in MENU_CLOSED.
        if (mState != MENU_CLOSED) {
            mMenu.setVisibility(View.GONE);
            mState = MENU_CLOSED;
            mHostOffsetY = 0;
            invalidate();
            requestLayout();
            for (OnPullListener listener : mOnRootViewMenuListeners) {
                listener.onMenuClosed();
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mMenu) {
            switch (mState) {
                case MENU_CLOSED:
                    return false;
                default: {
                    // The menu fades in over one and a half menu heights: a 200-pixel menu gives h
                    // = 300, so an offset of 150 draws it at alpha 0.5 and 300 or more at full
                    // opacity.
                    int h = (int) (mMenu.getHeight() * 1.5);
                    if (mHostOffsetY < h) {
                        float c = (float) mHostOffsetY / h;
                        child.setAlpha(c);
                    } else {
                        child.setAlpha(1.0f);
                    }
                    break;
                }
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public View getContentView() {
        return mContentView;
    }

    public View getMenu() {
        return mMenu;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending animation frame so the runnable does not keep moving children after
        // detach.
        removeCallbacks(mScrollRunnable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain children with both ids; the rest of the class uses them without
        // null checks.
        mMenu = findViewById(R.id.pull_view_menu);
        mContentView = findViewById(R.id.pull_view_content);

        mMenu.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        int offset = 0;

        // While moving or animating, the menu's bottom edge sits on the content's top: an offset
        // of 150 with a 400-pixel menu puts the menu from -250 to 150.
        switch (mState) {
            case MENU_OPENING:
            case MENU_CLOSING:
            case MENU_MOVING:
                offset = mHostOffsetY;
                // menu sits right above the content
                mMenu.layout(0, offset - mMenu.getMeasuredHeight(),
                        width,
                        offset);
                break;
            default:
                break;
        }

        mContentView.layout(0, offset,
                width,
                height + offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both children are measured from this view's own size, so an UNSPECIFIED size has nothing
        // to measure them against.
        if (widthMode == MeasureSpec.UNSPECIFIED ||
                heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException(
                    getClass().getName() + " cannot have UNSPECIFIED dimensions");
        }

        // Each child gets this view's full width and height as an EXACTLY parent spec, which
        // measureChild combines with the child's own layout params.
        measureChild(mMenu, MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        measureChild(mContentView,
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Add a listener that will be notified about menu state changes.
     *
     * @param listener Listener that will be notified about menu state
     *                 changes.
     */
    public void addOnRootViewMenuListener(OnPullListener listener) {
        mOnRootViewMenuListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        // Drag detection runs only while pulling is enabled and the menu is closed; other states
        // use the default interception.
        if (!mShouldPull) {
            intercept = super.onInterceptTouchEvent(event);
        } else
            switch (mState) {
                case MENU_CLOSED: {
                    final int action = event.getAction();

                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    // MOVE events are ignored unless ACTION_DOWN armed the gesture.
                    if (action != MotionEvent.ACTION_MOVE || mMoving) {
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                mStartX = x;
                                mStartY = y;
                                mMoving = true;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Example with a slop of 16: down at (100, 200) and a move to
                                // (105, 230) stays within 16 horizontally and is 30 down, so the
                                // drag starts and the event is intercepted; upward movement never
                                // starts one.
                                if (Math.abs(x - mStartX) > mTouchSlop) {
                                    mMoving = false;
                                } else {
                                    final int yDiff = y - mStartY;

                                    if (yDiff > mTouchSlop) {
                                        startMoving(event);
                                        intercept = true;
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                mMoving = false;
                                break;
                        }
                    }
                    break;
                }
                default:
                    intercept = super.onInterceptTouchEvent(event);
            }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        // Handles the gesture itself only while dragging or idle, and returns true so the rest of
        // the gesture keeps coming here.
        if (!mShouldPull || (mState != MENU_MOVING && !mIdle)) {
            handled = super.onTouchEvent(event);
        } else {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIdle) {
                        // just tapped
                        animateCloseMenu();
                        mIdle = false;
                    } else {
                        // Every branch of release returns the content to the top: at once if it is
                        // already there, otherwise by a 550 ms scroll.
                        int menuOffset = mContentView.getTop();

                        if (menuOffset <= 0) {
                            closeMenu();
                        } else {
                            startAnimate(menuOffset, 0);
                        }
                    }
                    mIdle = true;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (mIdle) {
                        // While idle, movement in any direction farther than the slop from the
                        // start point starts a drag: an offset of (12, 16) is 20 pixels away,
                        // which exceeds a slop of 16.
                        final double d =
                                Math.hypot(x - mStartX, y - mStartY);
                        if (d > mTouchSlop) {
                            startMoving(event);
                        }
                    } else {
                        // The content follows the finger: starting top 0, start y 200 and current
                        // y 350 give setHostTop(150).
                        int dy = y - mStartY;
                        setHostTop(mStartedHostOffsetY + dy);
                    }
                }
            }
        }

        return handled;
    }

    /**
     * Start menu movement.
     *
     * @param event touch event which stated movement.
     */
    private void startMoving(MotionEvent event) {
        // The start point is reset to this event, so drag distance counts from where the slop was
        // crossed and the content does not jump by the slop.
        mMenu.setVisibility(View.VISIBLE);
        mStartX = (int) event.getX();
        mStartY = (int) event.getY();
        mStartedHostOffsetY = mContentView.getTop();
        mState = MENU_MOVING;
        mIdle = false;
        for (OnPullListener listener : mOnRootViewMenuListeners) {
            listener.onMenuStartMoving();
        }
    }
}
