/*
 * Builds a popup panel of text items, each inflated from a layout and appended to a holder view
 * inside the popup's root view. Clicking an item passes its zero-based insertion index to the
 * registered listener and then dismisses the popup. show() measures the panel and places it at the
 * anchor's left edge, or shifted left to line up with the anchor's right edge when it would run
 * off screen. It goes above or below the anchor, whichever side has more room, with its height cut
 * to that room when it does not fit. A static soft reference to the last shown panel lets each new
 * show() first dismiss a panel that is still showing.
 */
package com.selvetor.athenagcl.view.actionpopup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.themes.ThemeHelper;
import com.selvetor.athenagcl.utils.DeviceUtils;

import java.lang.ref.SoftReference;

/**
 * Displays a customized list of views in a PopupWindow.
 */
public class ActionPopup extends PopupWindows {

    /**
     * Interface which will notify user that item with
     * <code>position</code> has been selected.
     */
    public static interface OnActionItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Shared by all instances; if the garbage collector has cleared the referent, get() returns
     * null and no earlier panel is dismissed.
     */
    private static SoftReference<ActionPopup> DISPLAY;

    private View mRootView;

    private LinearLayout mItemHolder;
    private OnActionItemClickListener mListener;
    private LayoutInflater inflater;
    /**
     * Number of items added so far, which becomes the position reported by the next added item.
     */
    private int mChildCount = 0;

    public ActionPopup(Context context) {
        super(context);

        setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.actionpane_shadow));

        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params are set by hand below before the view
        // becomes the popup content.
        mRootView = inflater.inflate(R.layout.action_panel, null);
        mItemHolder = (LinearLayout) mRootView
                .findViewById(R.id.layout_item_holder);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(mRootView);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    private Drawable createItemBg() {
        // The theme's list selector is the bottom layer and the normal item background is drawn
        // over it; a new drawable is built for each item.
        return new LayerDrawable(new Drawable[] {
                ThemeHelper.getThemeDrawable(mContext,
                        android.R.attr.listSelector),
                mContext.getResources().getDrawable(
                        R.drawable.actionpanel_item_bg_normal)
        });
    }

    /**
     * Add action item.
     * @param label item text
     * @param iconRes item icon resource
     */
    public void addAction(String label, final int iconRes) {
        TextView actionText = (TextView) inflater.inflate(
                R.layout.action_panel_item, null);
        // Captured before the background is set, because setting a background drawable can replace
        // the view's padding with the drawable's own; the top value is then reapplied on all four
        // sides.
        final int padding = actionText.getPaddingTop();
        actionText.setBackgroundDrawable(createItemBg());
        actionText.setPadding(padding, padding, padding, padding);
        actionText.setText(label);

        // Copied into a final local so each click listener keeps its own index: the first item
        // added reports 0, the second 1, and so on.
        final int pos = mChildCount;

        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(pos);
                dismiss();
            }
        });

        mItemHolder.addView(actionText);

        mChildCount++;
    }

    /**
     * Add action item.
     * @param stringResId item text string resource id
     * @param iconRes item icon resource
     */
    public void addAction(int stringResId, int iconRes) {
        addAction(mContext.getString(stringResId), iconRes);
    }

    public void show(View anchor) {
        show(anchor, null);
    }

    /**
     * Will show this ActionPanel near view used as anchor.
     * @param anchor view near user will see this panel.
     * @param additionalOffset optional offsets added to the corresponding
     * edges of <code>anchor</code>.
     */
    public void show(View anchor, Rect additionalOffset) {
        // Dismissing the previously shown panel here keeps at most one panel from this class
        // tracked and on screen at a time.
        if (DISPLAY != null) {
            // previously showing panel
            ActionPopup prevWindow = DISPLAY.get();
            if (prevWindow != null && prevWindow.isShowing()) {
                prevWindow.dismiss();
            }
            DISPLAY = null;
        }

        preShow();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // The anchor's bounds in window coordinates, optionally grown or moved edge by edge by
        // additionalOffset.
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight());
        if (additionalOffset != null) {
            anchorRect.top += additionalOffset.top;
            anchorRect.right += additionalOffset.right;
            anchorRect.bottom += additionalOffset.bottom;
            anchorRect.left += additionalOffset.left;
        }

        // show panel on top or bottom of anchor view.
        boolean onTop;

        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The natural panel size measured above drives both the horizontal and the vertical
        // placement below.
        int rootHeight = mRootView.getMeasuredHeight();
        int rootWidth = mRootView.getMeasuredWidth();

        Point screenSize = DeviceUtils.getScreenSize(mContext);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        // determine left offset
        int xPos;
        // Example: screen width 1080, anchor left 900 and width 100, panel width 300; 900 + 300 >
        // 1080, so xPos = 900 - (300 - 100) = 700 and the panel's right edge lands at 1000, the
        // anchor's right edge.
        if (anchorRect.left + rootWidth > screenWidth) {
            // if right edge off screen, align to anchor right edge
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            xPos = anchorRect.left;
        }

        // determine top (or bottom) offset
        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;
        // Example: screen height 1920, anchor spanning 1200 to 1300; dyTop 1200 beats dyBottom
        // 620, so the panel goes above, and with a height of 500 yPos = 1200 - 500 = 700.
        onTop = (dyTop > dyBottom);
        int yPos;
        if (onTop) {
            // A panel taller than the space above is pinned to the top of the screen and its
            // height cut to that space.
            if (rootHeight > dyTop) {
                yPos = 0;
                // scroll required
                mRootView.getLayoutParams().height = dyTop;
                mWindow.setHeight(dyTop);
            } else {
                yPos = anchorRect.top - rootHeight;
            }
            mWindow.setAnimationStyle(R.style.ActionPanelRaiseUp);
        } else {
            // Below the anchor the panel always starts at the anchor's bottom edge; only its
            // height is cut when it is too tall.
            yPos = anchorRect.bottom;
            if (rootHeight > dyBottom) {
                // scroll required
                mRootView.getLayoutParams().height = dyBottom;
                mWindow.setHeight(dyBottom);
            }
            mWindow.setAnimationStyle(R.style.ActionPanelDropdown);
        }

        afterShow();
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        // Recorded after showing so the next show() on any instance can find and dismiss this
        // panel.
        DISPLAY = new SoftReference<ActionPopup>(this);
    }

}
