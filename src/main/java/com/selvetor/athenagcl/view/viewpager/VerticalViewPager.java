/*
 * Makes a horizontal ViewPager page vertically without changing its paging logic. A page
 * transformer moves each page from its horizontal slot into a vertical one. Every touch reaches
 * ViewPager with its axes swapped, then is swapped back for the children. A listener tracks the
 * settling state so that mSettler can keep computeScroll running each frame until the settle ends.
 */
package com.selvetor.athenagcl.view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager whose pages stack from top to bottom: a swipe up shows the next page. The pages are
 * laid out side by side as usual, then moved under one another, and touches reach the ViewPager
 * with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {

    /**
     * The listener of page changes, under this pager's name.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private boolean mLocked;
    private boolean mSettling;

    /**
     * Moves a settling page on each animation frame as well as on each draw, so it comes to rest
     * even where nothing is drawn.
     */
    private final Runnable mSettler = new Runnable() {
        @Override
        public void run() {
            computeScroll();
            if (mSettling) {
                ViewCompat.postOnAnimation(VerticalViewPager.this, this);
            }
        }
    };

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager's edge glow would be drawn on the left and right sides, which do not match
        // this pager's up-and-down movement.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the sideways offset and moves the page that far down instead.
                page.setTranslationX(page.getWidth() * -position);
                // Example: the next page has position 1, so it moves one width left onto the
                // current slot and one height down, just below the current page.
                page.setTranslationY(page.getHeight() * position);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any other state sets this back to false, which stops mSettler posting itself
                // again.
                mSettling = state == SCROLL_STATE_SETTLING;
                if (mSettling) {
                    ViewCompat.postOnAnimation(VerticalViewPager.this, mSettler);
                }
            }
        });
    }

    /**
     * While locked, the pager ignores touches and leaves them all to its pages.
     */
    public void setLock(boolean lock) {
        mLocked = lock;
    }

    /**
     * Swaps the axes of ev, scaled so that the pager's height maps to its width and back.
     */
    private MotionEvent swap(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Example: a pager 400 wide and 800 tall turns a touch at (100, 600) into (300, 200).
        // Applying the mapping twice gives back the original point, which is how the touch is
        // restored.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swap(ev));
        // Swapped back, so the pages still get the touch where it was.
        swap(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        boolean handled = super.onTouchEvent(swap(ev));
        swap(ev);
        return handled;
    }
}
