/*
 * Base activity that hosts a subclass's layout inside a vertical drag-to-end container over a
 * black backdrop. onCreate builds the container first, and the overridden setContentView then
 * inflates subclass layouts into its content holder, so subclasses must call super.onCreate before
 * setting content. Dragging the container open fades the backdrop and finishes with no animation,
 * while any other finish plays slide animations.
 */
package com.selvetor.athenagcl.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.view.dragview.VerticalDragToEndLayout;

@SuppressLint("Registered")
class DragToEndActivity extends BaseActivity {
    private VerticalDragToEndLayout mActivityRoot;
    private ViewGroup mContentHolder;

    private ColorDrawable mDimming = new ColorDrawable(Color.BLACK);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(Config.getTranslucentThemeResId(this));
        super.onCreate(savedInstanceState);

        // Calls the superclass version because this class's own setContentView inflates into the
        // holder, which doesn't exist yet.
        super.setContentView(R.layout.activity_drag_to_end);

        // On KitKat and later, devices with a hardware menu or back key get the root's padding
        // removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            if (ViewConfiguration.get(this).hasPermanentMenuKey() || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
                final View root = findViewById(R.id.drag_to_end_root);
                root.setPadding(0, 0, 0, 0);
            }
        mActivityRoot = (VerticalDragToEndLayout) findViewById(R.id.activity_view_root);
        mActivityRoot.setBackgroundDrawable(mDimming);
        mActivityRoot.setReleaseInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Release curve v + v², capped at 1: v = 0.5 gives 0.75, and from about v = 0.62
                // onward it stays at 1.
                float r = v + v * v;
                if (r > 1) r = 1;
                return r;
            }
        });

        mActivityRoot.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The backdrop fades as the drag opens: offset 0 gives alpha 255, 0.5 gives 128,
                // and 1 gives 0.
                mDimming.setAlpha(255 - (int) (255f * slideOffset));
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // A drag all the way open ends the activity through the superclass finish,
                // skipping this class's exit animation, and then disables the transition.
                DragToEndActivity.super.finish();
                DragToEndActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });

        mContentHolder = (ViewGroup) findViewById(R.id.activity_content_holder);
    }

    /**
     * Inflates the layout into the content holder, so it only works after onCreate has set
     * mContentHolder.
     */
    @Override
    public void setContentView(int layoutResID) {
        final LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(layoutResID, mContentHolder);
    }

    protected ViewGroup getContentHolder() {
        return mContentHolder;
    }

    /**
     * Locking keeps the drag container closed, so the activity can't be dismissed by dragging.
     */
    protected void lockDragToEnd(boolean lockDragToEnd) {
        mActivityRoot.setDrawerLockMode(lockDragToEnd ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void finish() {
        super.finish();
        // A normal finish plays the pull-back and slide-down animations, unlike a drag-to-end
        // finish.
        overridePendingTransition(R.anim.pull_back_in, R.anim.anim_hide_slide_down);
    }
}
