/*
 * Adds nothing to ImageButton; its type alone marks the key, and its single constructor serves
 * layout inflation.
 */
package com.selvetor.athenagcl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The settings key. The Controller opens the settings screen for any SettingButton it is told of.
 */
public class SettingButton extends ImageButton {

    public SettingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
