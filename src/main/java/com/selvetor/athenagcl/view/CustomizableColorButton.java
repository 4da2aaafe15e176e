/*
 * Pairs a RawInput with the text shown on the key; setValue is the only way to change either, so
 * the two stay in step.
 */
package com.selvetor.athenagcl.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import com.selvetor.athenagcl.model.input.RawInput;

/**
 * A key that carries a RawInput and shows its label. Labels may hold HTML markup such as
 * &lt;sup&gt;, so they are shown as HTML.
 */
public class CustomizableColorButton extends ColorButton {

    private RawInput mValue;
    /**
     * The slot in CustomKeyGrid, set by the grid that creates the button. -1 outside a grid.
     */
    int mIndexInGrid = -1;

    public CustomizableColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizableColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(RawInput value) {
        mValue = value;
        // A null value throws a NullPointerException on value.label.
        setText(Html.fromHtml(value.label));
    }

    public RawInput getValue() {
        // Null until setValue is first called.
        return mValue;
    }

    public int getIndexInGrid() {
        return mIndexInGrid;
    }
}
