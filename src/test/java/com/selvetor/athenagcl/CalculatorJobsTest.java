/*
 * Drives the calculator screen under Robolectric as a user would: each test launches or starts the
 * activity, taps keys by view id, then checks the input row through typed, the result through
 * shown and the saved history through history. Preferences are written before a launch, and a test
 * that changes one launches again so the new screen reads it. Each check reads the views or
 * database afresh after the step it follows, so the order of presses and assertions is the
 * scenario itself.
 */
package com.selvetor.athenagcl;

import static com.selvetor.athenagcl.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetor.athenagcl.activity.Calculator;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.dialog.QuickTipDialog;
import com.selvetor.athenagcl.model.History;
import com.selvetor.athenagcl.themes.THEME;
import com.selvetor.athenagcl.utils.PrefUtils;
import com.selvetor.athenagcl.view.CalculatorDisplay;
import com.selvetor.athenagcl.view.pulltoact.PullView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test per job of the calculator's own screen: J1-J6, J13, J14. */
public class CalculatorJobsTest extends AppTest {

    /** The input row as shown, its items joined. */
    private static String typed(Calculator c) {
        // Hidden children of the row are skipped, so only what the user sees is joined; each
        // visible child is assumed to be a TextView.
        ViewGroup row = c.findViewById(layout_input_holder);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                s.append(((TextView) row.getChildAt(i)).getText());
            }
        }
        // Spaces are dropped so expectations can be written tight: a row shown as "12 + 3"
        // compares equal to "12+3".
        return s.toString().replace(" ", "");
    }

    /** The result view that AppTest.shown reads. */
    private static TextView result(Calculator c) {
        return (TextView) ((CalculatorDisplay) c.findViewById(display)).getNextView();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static History history(Calculator c) {
        return CalcDb.getInstance(c).loadHistory();
    }

    @Test
    public void j1FirstLaunchShowsTipsKeypadZeroAndSavedTheme() {
        // The theme is saved before the first start, so the very first screen must already paint
        // its keys with it; the plus key's text colour is checked against that theme's expected
        // value.
        PrefUtils.setIntPreference(app(), "PREF_THEME", THEME.ORANGE.index);
        Calculator c = start(Calculator.class);
        // The quick-tip dialog must be the newest dialog and already showing straight after start.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof QuickTipDialog && tip.isShowing());
        assertTrue(visible(c.findViewById(digit7)) && visible(c.findViewById(equal)));
        assertEquals("0", shown(c));
        assertEquals("0", typed(c));
        assertEquals(0xffffbb33, ((TextView) c.findViewById(plus)).getCurrentTextColor());
        tip.findViewById(btn_close).performClick();
        idle();
        assertFalse(tip.isShowing());
        // The tips come only once: the next launch counts 1.
        start(Calculator.class);
        // The same object as before means the second start created no dialog of its own.
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void j2ArithmeticLiveThenFinalWithHistory() {
        Calculator c = launch();
        // "+ ×" is a slip: the second operator replaces the first.
        press(c, digit1, digit2, plus, digit3, plus, mul, digit4);
        // The live result follows precedence: 3×4 is 12, plus 12 gives 24, not (12+3)×4 = 60.
        assertEquals("12+3×4", typed(c));
        assertEquals("24", shown(c));
        assertTrue(history(c).isEmpty());
        // After = the row is replaced by the result itself, and the single saved entry keeps the
        // typed expression beside result 24.
        press(c, equal);
        assertEquals("24", shown(c));
        assertEquals("24", typed(c));
        History h = history(c);
        assertEquals(1, h.size());
        assertEquals("24", h.get(0).getResult());
        assertEquals("12+3×4", h.get(0).getExpression().replace(" ", ""));
    }

    @Test
    public void j3DecimalPercentBracketsAndLocaleMark() {
        Calculator c = launch();
        assertEquals(".", ((TextView) c.findViewById(dot)).getText().toString());
        // The second decimal mark is refused.
        press(c, digit1, dot, dot, digit5);
        assertEquals("1.5", typed(c));
        press(c, mul, digit2);
        assertEquals("3", shown(c));
        // Percent applies to the left operand: 200×50% shows 100, half of 200.
        press(c, clear, digit2, digit0, digit0, mul, digit5, digit0, percent);
        assertEquals("100", shown(c));
        // Brackets override precedence: (2+3)×4 = 20 rather than 2+3×4 = 14.
        press(c, clear, leftParen, digit2, plus, digit3, rightParen, mul, digit4, equal);
        assertEquals("20", shown(c));
        // With language set to German and a relaunch, the same key shows a comma, 1,5 is displayed
        // with it, and 1,5×2 still evaluates to 3, so the mark changes presentation but not value.
        PrefUtils.setStringPreference(app(), "PREF_LANGUAGE", "de");
        c = launch();
        assertEquals(",", ((TextView) c.findViewById(dot)).getText().toString());
        press(c, digit1, dot, digit5);
        assertEquals("1,5", shown(c));
        press(c, mul, digit2, equal);
        assertEquals("3", shown(c));
    }

    @Test
    public void j4ErrorsAndGuards() {
        Calculator c = launch();
        press(c, mul, plus);
        assertEquals("0", typed(c));
        // Division by zero is not an error here: the result view reads Infinity.
        press(c, digit5, div, digit0, equal);
        assertEquals("Infinity", shown(c));
        // An unclosed bracket with nothing inside yields the app's error string instead.
        press(c, clear, leftParen, equal);
        assertEquals(c.getString(R.string.error), shown(c));
        assertEquals(1, history(c).size());
    }

    @Test
    public void j5DeleteAndClear() {
        Calculator c = launch();
        press(c, del);
        assertEquals("0", typed(c));
        press(c, digit1, digit2, plus, digit3, digit4);
        assertEquals("46", shown(c));
        // Delete removes one character, not a whole number: 34 becomes 3 and the live result drops
        // from 46 to 15.
        press(c, del);
        assertEquals("12+3", typed(c));
        assertEquals("15", shown(c));
        press(c, clear);
        assertEquals("0", typed(c));
        assertEquals("0", shown(c));
    }

    @Test
    public void j6ContinueAfterResult() {
        Calculator c = launch();
        // An operator right after a result continues from it: 2×3 = 6, then +4 builds 6+4 with
        // live result 10.
        press(c, digit2, mul, digit3, equal, plus, digit4);
        assertEquals("6+4", typed(c));
        assertEquals("10", shown(c));
        // A digit right after a result starts a new expression instead of appending.
        press(c, equal, digit7);
        assertEquals("7", typed(c));
        assertEquals("7", shown(c));
        // A decimal mark after a result also starts afresh, as "0.".
        press(c, equal, dot, digit5);
        assertEquals("0.5", typed(c));
        assertEquals("0.5", shown(c));
    }

    @Test
    public void j13TapCopiesResultSwipeClears() {
        Calculator c = launch();
        press(c, digit1, digit2, digit3, digit4);
        assertEquals("1,234", shown(c));
        // Tapping the result copies its text as displayed, grouping comma included, and confirms
        // with a toast.
        result(c).performClick();
        ClipboardManager cm = c.getSystemService(ClipboardManager.class);
        assertEquals("1,234", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(c.getString(R.string.result_copied_msg), ShadowToast.getTextOfLatestToast());
        View box = c.findViewById(layout_display);
        float w = box.getWidth(), y = box.getHeight() / 2f;
        // A short sideways move is not a swipe.
        drag(box, 10, y, 10 + w / 5, y);
        assertEquals("1,234", typed(c));
        // From x=10 to width−10 spans nearly the whole box, which counts as a swipe and clears row
        // and result.
        drag(box, 10, y, w - 10, y);
        assertEquals("0", typed(c));
        assertEquals("0", shown(c));
    }

    @Test
    public void j14PullEvaluatesUnlessTurnedOff() {
        // The drags below start at y=20 and pull down by half the pull view's height.
        PrefUtils.setBooleanPreference(app(), "PREF_SWIPE_TO_CALCULATE", false);
        Calculator c = launch();
        press(c, digit2, mul, digit3);
        View pull = c.findViewById(pullview_root);
        float x = pull.getWidth() / 2f;
        drag(pull, x, 20, x, 20 + pull.getHeight() / 2f);
        assertEquals("2×3", typed(c));
        assertTrue(history(c).isEmpty());
        // Turned back on and relaunched, the same pull evaluates 2×3 to 6 and saves one entry; x
        // is reused from the first screen's width.
        PrefUtils.setBooleanPreference(app(), "PREF_SWIPE_TO_CALCULATE", true);
        c = launch();
        press(c, digit2, mul, digit3);
        pull = c.findViewById(pullview_root);
        drag(pull, x, 20, x, 20 + pull.getHeight() / 2f);
        assertEquals("6", typed(c));
        assertEquals("6", shown(c));
        assertEquals(1, history(c).size());
        // A pull after a result clears instead of evaluating again.
        drag(pull, x, 20, x, 20 + pull.getHeight() / 2f);
        assertEquals("0", typed(c));
        assertEquals(1, history(c).size());
        // Mid-pull, a new layout keeps the menu right above the pulled keypad.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 60, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 160, 0));
        idle();
        PullView p = (PullView) pull;
        // The keypad's top and the menu's bottom both sit at 100, so they meet exactly with no gap
        // or overlap.
        assertEquals(100, p.getContentView().getTop());
        assertEquals(100, p.getMenu().getBottom());
    }
}
