/*
 * Holds one PopupWindow for the life of the instance and reuses it for each show. preShow applies
 * the chosen background, or a transparent one, and a wrap-content, touchable, focusable,
 * outside-touchable setup. A subclass then places and shows the window, with afterShow as a hook.
 * The content view, dismissal and showing state pass straight through to the window.
 */
package com.selvetor.athenagcl.view.actionpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A wrapper around a PopupWindow, the base of ActionPopup. The window is focusable and outside
 * touchable, so a tap outside the popup dismisses it.
 */
public class PopupWindows {

    protected Context mContext;
    protected PopupWindow mWindow;
    /**
     * Null until setBackgroundDrawable is called. It is read only in preShow, so a change takes
     * effect at the next show.
     */
    private Drawable mBackground;

    public PopupWindows(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
    }

    /**
     * Readies the window before it is placed: background (transparent if none was set), a
     * wrap-content size, and touch handling. A subclass may change the size after this.
     */
    protected void preShow() {
        mWindow.setBackgroundDrawable(mBackground != null ? mBackground : new ColorDrawable(Color.TRANSPARENT));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    /**
     * Called right before the window is shown, after the subclass has placed it. Nothing to do
     * here; a subclass may override it.
     */
    protected void afterShow() {
    }

    public void setBackgroundDrawable(Drawable background) {
        mBackground = background;
    }

    public void setContentView(View root) {
        mWindow.setContentView(root);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }
}
