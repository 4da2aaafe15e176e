/*
 * Lists the selectable themes, each pairing a stored numeric index with a normal and a translucent
 * style resource. CREATE turns a stored index back into a constant and falls back to
 * BLACK_WITH_WHITE when nothing matches. ALL gives the order in which the themes are offered for
 * selection.
 */
package com.selvetor.athenagcl.themes;

import com.selvetor.athenagcl.R;

public enum THEME {
    BLACK_WITH_BLUE(0, R.style.ThemeBlackWithBlue, R.style.ThemeBlackWithBlue_Translucent),  // 0

    BLACK_WITH_WHITE(1, R.style.ThemeBlackWithWhite, R.style.ThemeBlackWithWhite_Translucent),  // 1

    WHITE_WITH_BLUE(3, R.style.ThemeWhiteWithBlue, R.style.ThemeWhiteWithBlue_Translucent),  // 3

    WHITE(5, R.style.ThemeLight, R.style.ThemeLight_Translucent),  // 5

    WHITE_GREEN(7, R.style.ThemeGreenishWhite, R.style.ThemeGreenishWhite_Translucent),  // 7

    DARK_BLUE(9, R.style.ThemeBlue, R.style.ThemeBlue_Translucent),  // 9

    ORANGE(10, R.style.ThemeOrange, R.style.ThemeOrange_Translucent),  // 10

    PINK_RED(11, R.style.ThemePinkRed, R.style.ThemePinkRed_Translucent),  // 11

    GOLD(12, R.style.ThemeBlackWithGold, R.style.ThemeBlackWithGold_Translucent),  // 12

    TRON_BLUE(13, R.style.ThemeTronBlue, R.style.ThemeTronBlue_Translucent),  // 13

    WHITE_HOLO(14, R.style.ThemeLightHolo, R.style.ThemeLightHolo_Translucent),  // 14

    ANALOG(15, R.style.ThemeAnalog, R.style.ThemeAnalog_Translucent);

    /**
     * Stored number that CREATE matches on, separate from ordinal(); WHITE, for example, has
     * ordinal 3 but index 5, so persist this value rather than the ordinal.
     */
    public final int index;
    public final int themeResId;
    public final int translucentThemeResId;

    /**
     * Helper method to get all allowed themes.
     * 所有可选的主题项，注意，在这里更换了顺序
     *
     * @return all allowed themes.
     */
    public static THEME[] ALL() {
        // Builds a new array on each call, so a caller may reorder or change it without affecting
        // other callers; it holds all twelve constants, in an order different from the declaration
        // order.
        return new THEME[]{BLACK_WITH_BLUE, DARK_BLUE, GOLD,
                WHITE, WHITE_HOLO, WHITE_GREEN,
                WHITE_WITH_BLUE, ORANGE, PINK_RED,
                TRON_BLUE, BLACK_WITH_WHITE, ANALOG
        };

    }

    /**
     * Helper constructor.
     *
     * @param themeResId theme resource id
     */
    THEME(int index, int themeResId, int translucentThemeResId) {
        this.index = index;
        this.themeResId = themeResId;
        this.translucentThemeResId = translucentThemeResId;
    }

    public static THEME CREATE(int index) {
        // Linear search over every constant; indices are unique, so at most one can match.
        for (THEME t : THEME.values())
            if (t.index == index)
                return t;

        // Any unknown index, such as 2 (not used by any constant), gives BLACK_WITH_WHITE instead
        // of null.
        return BLACK_WITH_WHITE; // default
    }
}
