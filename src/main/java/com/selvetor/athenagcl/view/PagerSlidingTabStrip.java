/*
 * Adds no state or drawing of its own: its only addition is setViewPager, which forwards to
 * PagerTitleStrip's setPager.
 */
package com.selvetor.athenagcl.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.selvetor.athenagcl.view.viewpager.PagerTitleStrip;

/**
 * Tabs over a ViewPager: the same strip of page titles as PagerTitleStrip.
 */
public class PagerSlidingTabStrip extends PagerTitleStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        setPager(pager);
    }
}
