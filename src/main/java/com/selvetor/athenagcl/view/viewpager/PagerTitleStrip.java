/*
 * Builds one title view per adapter page inside a horizontal LinearLayout and keeps the row in
 * step with a ViewPager. setPager registers this strip as a page-change listener, fills the row
 * and marks the current page. onPageSelected re-marks the titles and scrolls the row on every
 * change, and a tap on a title sets the pager's current item. Title index and page index match
 * because titles are added in page order.
 */
package com.selvetor.athenagcl.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.athenagcl.R;

/**
 * A row of page titles over a ViewPager, one item_pager_item TextView a page, with the text of
 * getPageTitle. The current title is selected and fully opaque, the others are faded, and a tap
 * on a title pages there. The row scrolls sideways when the titles do not fit.
 */
public class PagerTitleStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private final LinearLayout mTitles;
    private ViewPager mPager;

    public PagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the row to the strip's width when the titles are narrower than
        // the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTitles = new LinearLayout(context);
        addView(mTitles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the titles of pager's adapter, which must be set already, and follows its pages.
     */
    public void setPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        mTitles.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The adapter is read once here, so pages added to it later get no title until setPager
        // runs again.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_pager_item, mTitles, false);
            title.setText(adapter.getPageTitle(i));
            title.setOnClickListener(this);
            mTitles.addView(title);
        }
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onClick(View title) {
        mPager.setCurrentItem(mTitles.indexOfChild(title));
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            View title = mTitles.getChildAt(i);
            title.setSelected(i == position);
            title.setAlpha(i == position ? 1f : 0.5f);
        }
        // Centres the current title as far as the row can scroll.
        View current = mTitles.getChildAt(position);
        // A position with no title, as with an empty adapter, leaves the scroll where it is.
        if (current != null) {
            // Example: in a strip 300 px wide, a 100 px title at left 400 scrolls to 400 - (300 -
            // 100) / 2 = 300, showing 300 to 600 with the title in the middle.
            scrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
