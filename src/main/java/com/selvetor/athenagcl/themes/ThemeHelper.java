/*
 * Reads one attribute from a Context's current theme, with one method for each value type: int,
 * dimension, resource id, colour and drawable. Each method wraps the attribute id in a one-element
 * array, reads index 0 with a type-specific default, and recycles the TypedArray in a finally
 * block.
 */
package com.selvetor.athenagcl.themes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class ThemeHelper {
    /**
     * Private so the class serves only as a holder of static methods.
     */
    private ThemeHelper() {}

    public static int getThemeValue(Context context, int resId, int defValue) {
        // resId is an attribute id, not a style or resource id; the one-element array means the
        // value sits at index 0.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {resId});
        try {
            return ta.getInt(0, defValue);
        } finally {
            // Recycling in finally returns the TypedArray even when the read throws, for example
            // on a value of the wrong type.
            ta.recycle();
        }
    }

    public static int getThemeDimension(Context context, int resId) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {resId});
        try {
            // Gives 0 px when the attribute is unset; the dimension is converted to whole pixels.
            return ta.getDimensionPixelSize(0, 0);
        } finally {
            ta.recycle();
        }
    }

    public static int getThemeResourceId(Context context, int resId) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {resId});
        try {
            // An unset attribute yields the id of the platform transparent colour, so the result
            // is always a usable resource id.
            return ta.getResourceId(0, android.R.color.transparent);
        } finally {
            ta.recycle();
        }
    }

    public static int getThemeColor(Context context, int resId) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {resId});
        try {
            // Opaque white when the attribute is unset.
            return ta.getColor(0, Color.WHITE);
        } finally {
            ta.recycle();
        }
    }

    public static Drawable getThemeDrawable(Context context, int resId) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] {resId});
        try {
            // Has no fallback, so it can return null when the attribute is unset.
            return ta.getDrawable(0);
        } finally {
            ta.recycle();
        }
    }
}
