/*
 * onMeasure picks one cell size for all children and measures each at exactly that size. onLayout
 * then places child i by those measured sizes, so the two methods must stay in step. lockView lets
 * a caller freeze every key at once.
 */
package com.selvetor.athenagcl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in order, row by row, in a grid of equal cells. The column count comes
 * from android:columnCount in the layout (4 if absent). The rows share the height; when the height
 * is unbounded, each row is as tall as the tallest child.
 */
public class FixedGridView extends ViewGroup {

    private int mColumns;
    private boolean mLocked = false;

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnCount});
        // The floor of 1 keeps a columnCount of 0 from dividing by zero in onMeasure and onLayout.
        mColumns = Math.max(1, a.getInt(0, 4));
        a.recycle();
    }

    /**
     * While locked, every touch is taken by the grid itself, so none of its keys react.
     */
    public void lockView(boolean lock) {
        mLocked = lock;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mLocked || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mLocked || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        // Rows round up: 24 children in 4 columns give 6 rows, and 25 give 7.
        final int rows = (count + mColumns - 1) / mColumns;
        // Integer division leaves the remainder unused: 1082 px over 4 columns gives 270 px cells
        // and 2 px empty on the right.
        final int cellW = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / mColumns);
        final boolean unbounded = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        final int cellWSpec = MeasureSpec.makeMeasureSpec(cellW, MeasureSpec.EXACTLY);

        int cellH = 0;
        if (unbounded) {
            for (int i = 0; i < count; i++) {
                // This first pass only finds the tallest natural height; every child is measured
                // again below at the common size.
                getChildAt(i).measure(cellWSpec, MeasureSpec.UNSPECIFIED);
                cellH = Math.max(cellH, getChildAt(i).getMeasuredHeight());
            }
        } else if (rows > 0) {
            // AT_MOST is treated like EXACTLY, so the grid takes the whole height it is offered:
            // 1200 px over 6 rows gives 200 px rows.
            cellH = Math.max(0, (MeasureSpec.getSize(heightMeasureSpec)
                    - getPaddingTop() - getPaddingBottom()) / rows);
        }

        final int cellHSpec = MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellWSpec, cellHSpec);
        }
        setMeasuredDimension(width, unbounded ? cellH * rows + getPaddingTop() + getPaddingBottom()
                : MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Child i goes to column i % columns of row i / columns.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();
            // Positions use each child's measured size, which onMeasure made equal for all, so
            // child 5 in 4 columns lands at column 1 of row 1.
            final int left = getPaddingLeft() + (i % mColumns) * w;
            final int top = getPaddingTop() + (i / mColumns) * h;
            child.layout(left, top, left + w, top + h);
        }
    }
}
