/*
 * Every getter reads the preferences afresh through PrefUtils with a fixed key and default, so a
 * choice saved on a settings screen shows on the next call with nothing to invalidate. The setters
 * write back to the same keys, and the thin Typeface is the only value kept in memory. No call has
 * to come first, but each method needs a live Context.
 */
package com.selvetor.athenagcl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.selvetor.athenagcl.themes.THEME;
import com.selvetor.athenagcl.utils.PrefUtils;

/**
 * Static settings, read and written through PrefUtils under the keys the preference screens
 * save.
 */
public class Config {

    public static final String GPLUS = "https://links.example/gplus";
    public static final String TWITTER = "https://links.example/twitter";
    public static final String FACEBOOK = "https://links.example/facebook";
    public static final String COMMUNITY = "https://links.example/community";
    public static final String TRANSLATION = "https://links.example/translation";
    /**
     * An e-mail address, not a URL: it goes into Intent.EXTRA_EMAIL.
     */
    public static final String CONTACT = "feedback@mail.example";

    public enum MODE {
        SIMPLE, FULL
    }

    /**
     * Created once from the font family named by R.string.font_holo_thin and shared afterwards.
     */
    private static Typeface sThinFont;

    public static MODE getDisplayMode(Context c) {
        return PrefUtils.getBooleanPreference(c, "PREF_FULL_LAYOUT", false) ? MODE.FULL
                : MODE.SIMPLE;
    }

    /**
     * An unknown stored index falls back the way THEME.CREATE does.
     */
    private static THEME getTheme(Context c) {
        // With no saved theme the index of BLACK_WITH_BLUE is passed, so a fresh install gets that
        // theme.
        return THEME.CREATE(PrefUtils.getIntPreference(c, "PREF_THEME",
                THEME.BLACK_WITH_BLUE.index));
    }

    public static int getThemeResId(Context c) {
        return getTheme(c).themeResId;
    }

    public static int getTranslucentThemeResId(Context c) {
        return getTheme(c).translucentThemeResId;
    }

    /**
     * Saves the theme's index, not its ordinal.
     */
    public static void setTheme(Context c, THEME theme) {
        PrefUtils.setIntPreference(c, "PREF_THEME", theme.index);
    }

    /**
     * Returns "RAD" only when "RAD" is stored; anything else, or nothing, is "DEG".
     */
    public static String getTrigUnit(Context c) {
        // The comparison is case-sensitive, so a stored "rad" in lower case is read as DEG.
        return "RAD".equals(PrefUtils.getStringPreference(c, "PREF_TRIG_UNITS", "DEG")) ? "RAD"
                : "DEG";
    }

    /**
     * The defaults are separators on, round-up off and swipe-to-calculate on; each holds until the
     * user saves a choice.
     */
    public static boolean shouldSepThousand(Context c) {
        return PrefUtils.getBooleanPreference(c, "PREF_SEP_THOUSAND", true);
    }

    public static boolean shouldRoundUpPrecision(Context c) {
        return PrefUtils.getBooleanPreference(c, "PREF_ROUND_UP_PRECISION", false);
    }

    public static boolean isSwipeToCalculateEnable(Context c) {
        return PrefUtils.getBooleanPreference(c, "PREF_SWIPE_TO_CALCULATE", true);
    }

    /**
     * A short 20 ms buzz, only while haptic feedback is on.
     */
    public static void vibrate(Context c) {
        // Haptic feedback is on by default, and the Vibrator call needs the VIBRATE permission in
        // the manifest or the platform throws a SecurityException.
        if (PrefUtils.getBooleanPreference(c, "PREF_HAPTIC_FEEDBACK", true)) {
            ((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
        }
    }

    public static int getLaunchCount(Context c) {
        // This is 0 until setLaunchCount first saves a value.
        return PrefUtils.getIntPreference(c, "PREF_LAUNCH_COUNT", 0);
    }

    public static void setLaunchCount(Context c, int count) {
        PrefUtils.setIntPreference(c, "PREF_LAUNCH_COUNT", count);
    }

    /**
     * 1 means the display holds a final result (see Logic); 0 otherwise.
     */
    public static int getDeleteMode(Context c) {
        return PrefUtils.getIntPreference(c, "PREF_DELETE_MODE", 0);
    }

    public static void saveDeleteMode(Context c, int mode) {
        PrefUtils.setIntPreference(c, "PREF_DELETE_MODE", mode);
    }

    public static boolean isExcludeNavBar(Context c) {
        // False until the user turns it on.
        return PrefUtils.getBooleanPreference(c, "PREF_LABS_EXCLUDE_NAVBAR", false);
    }

    /**
     * True when the device has a soft navigation bar, which the app is drawn behind. As in
     * DragToEndActivity, a permanent menu key or a hardware back key means there is none.
     */
    public static boolean isHideNavBar(Context c) {
        return !(ViewConfiguration.get(c).hasPermanentMenuKey()
                || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK));
    }

    public static Typeface getThinFont(Context c) {
        // Only the first call's Context resolves the font family name; later calls return the same
        // Typeface and ignore c.
        if (sThinFont == null) {
            sThinFont = Typeface.create(c.getString(R.string.font_holo_thin), Typeface.NORMAL);
        }
        return sThinFont;
    }
}
