package com.selvetor.athenagcl.view.viewpager;

/**
 * The adapter VerticalViewPager pages with: the support PagerAdapter itself, whose old forms take
 * a View as the container.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
