/*
 * Robolectric tests for each part of the settings screen: its pager and close gestures, the theme
 * grid, the preference rows, the language dialog, the labs page and the about page. Rows are
 * tapped through the list views of the PreferenceFragments, as a finger would tap them. Each
 * effect is then read either from the default SharedPreferences or from a calculator started
 * afterwards. A change that restarts the calculator is followed through back(), which starts it
 * from the intent the settings screen sent; other checks start a fresh one with launch().
 * Preferences persist across launches within a test, so each assertion depends on the taps made
 * before it.
 */
package com.selvetor.athenagcl;

import static com.selvetor.athenagcl.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvetor.athenagcl.activity.Calculator;
import com.selvetor.athenagcl.activity.FeedbackActivity;
import com.selvetor.athenagcl.activity.SettingActivity;
import com.selvetor.athenagcl.dialog.CreditDialog;
import com.selvetor.athenagcl.themes.THEME;
import com.selvetor.athenagcl.view.pulltoact.PullView;
import com.selvetor.athenagcl.view.viewpager.VerticalViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** One test per job of the settings screen: J15-J20. */
public class SettingsJobsTest extends AppTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the row of the item whose text (or preference key) is given, as a finger does. */
    private static void tap(AdapterView<?> list, String item) {
        // Items are matched by preference key when they are Preferences and by toString otherwise,
        // so theme cells and language names are tapped the same way as preference rows.
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (item.equals(o instanceof Preference ? ((Preference) o).getKey() : o.toString())) {
                // getChildAt gives null for a row outside the visible range, and the click still
                // goes by position; the position doubles as the item id.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        // A missing row fails the test here, at the tap that could not be made.
        throw new AssertionError("no row " + item);
    }

    private static PreferenceFragment page(Activity a, int id) {
        // The fragment is found by the id of its container in the settings layout; anything other
        // than a PreferenceFragment there would throw ClassCastException.
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(id);
    }

    private static void tap(Activity a, int fragment, String key) {
        // Each preference page keeps its rows in a list with the framework id android.R.id.list.
        tap((AdapterView<?>) page(a, fragment).getView().findViewById(android.R.id.list), key);
    }

    /** The calculator a settings change brings back, started from the intent it sent. */
    private static Calculator back(Activity a) {
        Intent i = started(a);
        // A settings change is expected to restart the calculator with an explicit intent carrying
        // EXTRA_INNER_START set to true; starting from that very intent shows what the restarted
        // calculator displays.
        assertEquals(Calculator.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra(Calculator.EXTRA_INNER_START, false));
        return start(Calculator.class, i);
    }

    private static TextView customKey(Calculator c, int slot) {
        // Custom keys are the children of page_custom in order, so slot 0 is its first key.
        return (TextView) ((ViewGroup) c.findViewById(page_custom)).getChildAt(slot);
    }

    /** Whether a downward drag on the keypad starts a pull. */
    private static boolean pulls(Calculator c) {
        PullView p = c.findViewById(pullview_root);
        long t = SystemClock.uptimeMillis();
        // A press at (50, 50) and then a move to (50, 150) 50 ms later make a 100-pixel drag
        // straight down; only the answer to the move is returned.
        p.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        return p.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
    }

    /** The colours a user sees: number, operator and custom keys, and the keypad text. */
    private static String look(Calculator c) {
        // Four text colours joined into one string by Arrays.toString, so two themes compare equal
        // only when all four colours match, and a set can count the distinct looks.
        return Arrays.toString(new int[]{((TextView) c.findViewById(digit1)).getCurrentTextColor(),
                ((TextView) c.findViewById(plus)).getCurrentTextColor(),
                customKey(c, 0).getCurrentTextColor(), ((TextView) c.findViewById(del)).getCurrentTextColor()});
    }

    /**
     * Opens settings from the calculator's setting button, then checks the four page titles,
     * paging by title, and three ways to close. A drag down of a quarter of the root's height
     * keeps the screen, a drag of three quarters closes it, and tapping the title closes it.
     */
    @Test
    public void j15SettingsScreen() {
        Calculator c = launch();
        press(c, setting);
        SettingActivity s = start(SettingActivity.class, started(c));
        // Child 0 of the title strip is the container holding one text view per page title.
        ViewGroup titles = (ViewGroup) ((ViewGroup) s.findViewById(pager_title_strip)).getChildAt(0);
        String all = "";
        for (int i = 0; i < titles.getChildCount(); i++) {
            // Each title is followed by a space, which is why the expected string ends with one.
            all += text(titles.getChildAt(i)) + " ";
        }
        assertEquals("THEMES SETTINGS LABS ABOUT ", all);
        // Child 3 is ABOUT, the fourth title, so the pager must land on page 3.
        titles.getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) s.findViewById(pager_setting)).getCurrentItem());
        View root = s.findViewById(activity_view_root);
        drag(root, 50, 5, 50, 5 + root.getHeight() / 4);
        assertFalse(s.isFinishing());
        drag(root, 50, 5, 50, 5 + root.getHeight() * 3 / 4);
        assertTrue(s.isFinishing());
        s = start(SettingActivity.class);
        press(s, text_title);
        assertTrue(s.isFinishing());
    }

    /**
     * Checks that picking a theme stores it and recolours the restarted calculator, and that all
     * twelve themes look different.
     */
    @Test
    public void j16Themes() {
        String before = look(launch());
        SettingActivity s = start(SettingActivity.class);
        AdapterView<?> grid = s.findViewById(grid_theme);
        assertEquals(12, grid.getCount());
        // Cells are matched by toString, so the theme's name() selects its cell.
        tap(grid, THEME.DARK_BLUE.name());
        // The stored value is the theme's index (9), not its place in the grid or its ordinal.
        assertEquals(9, prefs().getInt("PREF_THEME", -1));
        Calculator c = back(s);
        assertEquals(0xff26c6bb, customKey(c, 0).getCurrentTextColor());
        // before comes from the first launch, so the chosen theme must change at least one of the
        // four colours.
        assertFalse(before.equals(look(c)));
        Set<String> looks = new HashSet<>();
        // Each theme is applied through Config.setTheme instead of the grid; twelve distinct
        // strings mean no two themes share all four colours.
        for (THEME t : THEME.ALL()) {
            Config.setTheme(c, t);
            looks.add(look(launch()));
        }
        assertEquals(12, looks.size());
    }

    /**
     * Goes through the preference rows in order, so each block depends on the ones before it:
     * defaults first, then the state after four taps, then after the separator row, then after
     * full layout.
     */
    @Test
    public void j17Preferences() {
        SettingActivity s = start(SettingActivity.class);
        Preference trig = page(s, layout_settings).findPreference("PREF_TRIG_UNITS");
        // Degrees is the summary before any tap.
        assertEquals(s.getString(R.string.deg), trig.getSummary());
        Calculator c = launch();
        Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        c.findViewById(digit1).performClick();
        // Haptic feedback is on by default, so a key press makes the vibrator run.
        assertTrue(shadowOf(v).isVibrating());
        press(c, digit2, digit3, digit4, digit5, equal);
        // The thousands separator is on by default, so 12345 shows as 12,345.
        assertEquals("12,345", shown(c));
        assertTrue(pulls(c));
        // These three rows are tapped once each; the trig-units row opens a list dialog instead.
        tap(s, layout_settings, "PREF_ROUND_UP_PRECISION");
        tap(s, layout_settings, "PREF_HAPTIC_FEEDBACK");
        tap(s, layout_settings, "PREF_SWIPE_TO_CALCULATE");
        tap(s, layout_settings, "PREF_TRIG_UNITS");
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        // The summary check below shows that item 1 of the units list is radians; idle() lets the
        // choice reach the summary.
        units.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(s.getString(R.string.rad), trig.getSummary());
        // A fresh launch is enough to pick up these four changes.
        c = launch();
        c.findViewById(digit2).performClick();
        assertFalse(shadowOf(v).isVibrating());
        press(c, div, digit3, equal);
        // After the precision tap, 2 divided by 3 shows as 0.667, with three decimals.
        assertEquals("0.667", shown(c));
        customKey(c, 0).performClick();
        press(c, digit3, digit0, equal);
        // The expected value, which starts with a minus sign, is for the radian unit chosen above.
        assertTrue(shown(c), shown(c).startsWith("\u22120.988"));
        // Swipe to calculate is now off, so the downward drag no longer starts a pull.
        assertFalse(pulls(c));
        tap(s, layout_settings, "PREF_SEP_THOUSAND");
        c = launch();
        press(c, digit1, digit2, digit3, digit4, digit5, equal);
        // With the separator row tapped, 12345 shows without grouping, while the precision still
        // gives 0.667.
        assertEquals("12345", shown(c));
        press(c, digit2, div, digit3, equal);
        assertEquals("0.667", shown(c));
        // Until full layout is set, the pull content is a VerticalViewPager.
        assertTrue(c.findViewById(pull_view_content) instanceof VerticalViewPager);
        tap(s, layout_settings, "PREF_FULL_LAYOUT");
        assertTrue(prefs().getBoolean("PREF_FULL_LAYOUT", false));
        // Full layout is checked through the restart intent read by back(), not through a fresh
        // launch.
        c = back(s);
        assertFalse(c.findViewById(pull_view_content) instanceof VerticalViewPager);
    }

    /**
     * Picks German and checks the stored code, the restarted calculator's locale and its decimal
     * comma. It then picks row 0 to remove the stored language, and last uses the translate
     * button.
     */
    @Test
    public void j18Language() {
        SettingActivity s = start(SettingActivity.class);
        tap(s, layout_settings, "PREF_SET_LANGUAGE");
        AdapterView<?> list = ShadowDialog.getLatestDialog().findViewById(list_langs);
        // The list has one row per language code plus one more.
        assertEquals(s.getResources().getStringArray(R.array.language_code).length + 1, list.getCount());
        tap(list, "Deutsch");
        assertEquals("de", prefs().getString("PREF_LANGUAGE", null));
        Calculator c = back(s);
        assertEquals("de", c.getResources().getConfiguration().locale.getLanguage());
        assertEquals(",", text(c.findViewById(dot)));
        press(c, digit1, dot, digit5, plus, digit1, equal);
        // 1,5 + 1 is shown with the German decimal comma as 2,5.
        assertEquals("2,5", shown(c));
        s = start(SettingActivity.class);
        tap(s, layout_settings, "PREF_SET_LANGUAGE");
        list = ShadowDialog.getLatestDialog().findViewById(list_langs);
        // Row 0 is chosen by its own text, so the test needs no knowledge of its label; choosing
        // it removes PREF_LANGUAGE and brings back the point.
        tap(list, list.getItemAtPosition(0).toString());
        assertNull(prefs().getString("PREF_LANGUAGE", null));
        c = back(s);
        assertEquals(".", text(c.findViewById(dot)));
        // The settings screen from before is reused, and back() has already taken its earlier
        // restart intent.
        tap(s, layout_settings, "PREF_SET_LANGUAGE");
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(btn_translate).performClick();
        idle();
        // The translate button closes the dialog and opens Config.TRANSLATION with ACTION_VIEW.
        assertFalse(d.isShowing());
        Intent i = started(s);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Config.TRANSLATION, i.getDataString());
        // Leaving for the translation page picks no language, so the calculator is not restarted.
        assertNull(started(s));
    }

    @Test
    public void j19Labs() {
        // Robolectric's resetter leaves this flag as set, so the test puts it back.
        try {
            ShadowViewConfiguration.setHasPermanentMenuKey(true);
            SettingActivity s = start(SettingActivity.class);
            // With a permanent menu key, the labs page has no navbar row.
            assertNull(page(s, layout_labs).findPreference("PREF_LABS_EXCLUDE_NAVBAR"));
            ShadowViewConfiguration.setHasPermanentMenuKey(false);
            View bar = launch().findViewById(view_imersive_navigation_bar);
            // Before the row is tapped, the immersive navigation bar view stays gone.
            assertEquals(View.GONE, bar.getVisibility());
            s = start(SettingActivity.class);
            tap(s, layout_labs, "PREF_LABS_EXCLUDE_NAVBAR");
            bar = back(s).findViewById(view_imersive_navigation_bar);
            // Tapping the row restarts the calculator, which then shows the bar.
            assertEquals(View.VISIBLE, bar.getVisibility());
        } finally {
            ShadowViewConfiguration.setHasPermanentMenuKey(true);
        }
    }

    /**
     * Checks the about page: the version text, the credit dialog and its close button, the
     * feedback button and three social buttons.
     */
    @Test
    public void j20About() {
        SettingActivity s = start(SettingActivity.class);
        assertEquals("Version 1.0", text(s.findViewById(text_version)));
        press(s, btn_credit);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CreditDialog && d.isShowing());
        d.findViewById(btn_close).performClick();
        assertFalse(d.isShowing());
        press(s, btn_feedback);
        assertEquals(FeedbackActivity.class.getName(), started(s).getComponent().getClassName());
        int[] buttons = {btn_social_gplus, btn_social_twitter, btn_social_facebook};
        String[] urls = {Config.GPLUS, Config.TWITTER, Config.FACEBOOK};
        // buttons[k] and urls[k] pair by index, so each button must open exactly its own address
        // with ACTION_VIEW.
        for (int k = 0; k < 3; k++) {
            press(s, buttons[k]);
            Intent i = started(s);
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(urls[k], i.getDataString());
        }
    }
}
