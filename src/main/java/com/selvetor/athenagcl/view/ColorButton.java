/*
 * Adds no behaviour to Button; the two constructors are the ones layout inflation calls, with and
 * without a default style attribute.
 */
package com.selvetor.athenagcl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Button every key is made of. Its look comes from the key style the layout or theme gives it,
 * and its text is what the Controller inserts when it is tapped.
 */
public class ColorButton extends Button {

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CustomKeyGrid reaches this constructor with R.attr.customKeyStyle through
     * CustomizableColorButton.
     */
    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
