/*
 * Keeps one pending outcome for the undo bar: the undo listener runs after a button tap, or the
 * onGone Runnable runs when the bar times out or is replaced by a newer one, and never both.
 * showUndoBar hides the current bar first, then stores the new callbacks, fades the bar in and
 * posts a delayed hide. Every path out of the bar goes through hide, which clears both callbacks
 * before it runs onGone.
 */
package com.selvetor.athenagcl.view;

import android.view.View;
import android.widget.TextView;

import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.utils.AnimUtils;

/**
 * Drives the undo bar of include_undobar: a message (undobar_message) and an undo button
 * (undobar_button). A shown bar hides itself after HIDE_DELAY ms; the undo button hides it at once
 * and calls back onUndo(). When a bar goes without an undo (timeout, or a new bar replacing it),
 * its Runnable runs, if there is one.
 */
public class UndoBarController {

    public interface UndoListener {
        void onUndo();
    }

    private static final long HIDE_DELAY = 4000;

    private final View mBar;
    private final TextView mMessage;
    private UndoListener mListener;
    private Runnable mOnGone;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(true);
        }
    };

    public UndoBarController(View undobar) {
        mBar = undobar;
        mMessage = (TextView) undobar.findViewById(R.id.undobar_message);
        undobar.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken before hide, which nulls mListener. hide(false) keeps the Runnable from
                // running, because the action was undone.
                UndoListener listener = mListener;
                hide(false);
                if (listener != null) {
                    listener.onUndo();
                }
            }
        });
        mBar.setVisibility(View.GONE);
    }

    /**
     * Shows the bar with message. A bar still showing is replaced, and its Runnable runs first.
     */
    public void showUndoBar(CharSequence message, UndoListener listener, Runnable onGone) {
        // This also removes the earlier bar's pending timeout, so it cannot cut this bar's four
        // seconds short.
        hide(true);
        mListener = listener;
        mOnGone = onGone;
        mMessage.setText(message);
        mBar.setAlpha(0);
        AnimUtils.fadeIn(mBar);
        mBar.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    /**
     * Hides the bar and forgets its listener. With runOnGone, the bar's Runnable runs.
     */
    private void hide(boolean runOnGone) {
        mBar.removeCallbacks(mHideRunnable);
        mBar.setVisibility(View.GONE);
        // Both fields are cleared before onGone runs, so an onGone that shows a new bar keeps that
        // bar's listener and Runnable.
        Runnable onGone = mOnGone;
        mListener = null;
        mOnGone = null;
        if (runOnGone && onGone != null) {
            onGone.run();
        }
    }
}
