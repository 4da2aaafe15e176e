/*
 * Helpers for starting view animations: XML animations loaded by resource id, 300 ms alpha fades
 * that also switch visibility, an end action for ViewPropertyAnimator that works on every API
 * level, and a staggered scale-in of a group's children. fadeOutAndGone relies on withEndAction so
 * the view is hidden only after its fade finishes.
 */
package com.selvetor.athenagcl.utils;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimUtils {

    public static Animation load(Context c, int id) {
        return AnimationUtils.loadAnimation(c, id);
    }

    public static void animate(View v, int resid) {
        animate(v, resid, null);
    }

    public static void animate(View v, int resid, Animation.AnimationListener listener) {
        Animation anim = load(v.getContext(), resid);
        // A null listener leaves the loaded animation's listener untouched, since one is set only
        // when given.
        if (listener != null) anim.setAnimationListener(listener);
        v.startAnimation(anim);
    }

    /**
     * Every callback is empty, so callers can subclass this and override only the events they
     * need.
     */
    public static class AnimationListenerImpl implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    public static void fadeIn(final View v) {
        // Visibility is set before animating so the fade is drawn; a view already at alpha 1 shows
        // at once with no visible fade.
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(1f).setDuration(300).start();
    }

    public static void fadeOutAndGone(final View v) {
        AnimUtils.withEndAction(v.animate().alpha(0f).setDuration(300), new Runnable() {
            @Override
            public void run() {
                // Runs after the fade, so the view leaves layout only once it is invisible.
                v.setVisibility(View.GONE);
            }
        }).start();
    }

    @SuppressLint("NewApi")
    public static ViewPropertyAnimator withEndAction(final ViewPropertyAnimator anim,
            final Runnable runnable) {
        // API 16 and later have withEndAction; older versions emulate it with a listener that also
        // fires on cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            anim.withEndAction(runnable);
        } else {
            anim.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    runnable.run();
                    // The listener is cleared after running because v.animate() reuses one
                    // animator per view, and later animations would otherwise rerun the action.
                    anim.setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    runnable.run();
                    anim.setListener(null);
                }
            });
        }

        return anim;
    }

    /**
     * Each child is hidden at scale 0, then gets a posted 300 ms scale-up that starts 25 ms after
     * the previous child's: the child at index 3 starts at 75 ms.
     */
    public static void swag(ViewGroup group) {
        int delay = 0;

        for (int i = 0; i < group.getChildCount(); i++) {
            final View v = group.getChildAt(i);
            // Scale is zeroed at once, so each child stays invisible until its posted runnable
            // fires.
            v.setScaleX(0);
            v.setScaleY(0);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
                }
            };
            group.postDelayed(r, delay);

            delay += 25;
        }
    }

}
