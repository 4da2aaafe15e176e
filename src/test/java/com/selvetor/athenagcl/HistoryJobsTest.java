/*
 * Covers the top history drawer over the calculator, naming an entry through an activity result,
 * where ad views appear, and how the back key closes drawers before leaving. Touch helpers send
 * raw MotionEvents to lists and the root drawer layout, then settle the looper for a set time so
 * swipes, long presses and drawer animations finish before assertions. History state is checked
 * both in the list and in the database through saved, since clearing is written only after the
 * undo window.
 */
package com.selvetor.athenagcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.google.ads.AdView;
import com.selvetor.athenagcl.activity.Calculator;
import com.selvetor.athenagcl.activity.MacroEditorActivity;
import com.selvetor.athenagcl.activity.OperatorChooserActivity;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.view.CalculatorInput;
import com.selvetor.athenagcl.view.dragview.VerticalDrawerLayout;
import com.selvetor.athenagcl.view.viewpager.VerticalViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J11, J12, J25, J26: the history drawer, naming an entry, ads and the back key. */
public class HistoryJobsTest extends AppTest {

    private static void touch(View v, int action, float x, float y) {
        // Down time 0 with the current uptime as event time; the event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static VerticalDrawerLayout root(Activity a) {
        return a.findViewById(R.id.view_root);
    }

    private static void open(Activity a, int gravity) {
        root(a).openDrawer(gravity);
        settle(500);
    }

    /** Drags from the top edge down past half the drawer, as a finger opens the history. */
    private static void dragDown(Activity a) {
        View r = root(a);
        drag(r, r.getWidth() / 2f, 5, r.getWidth() / 2f, r.getHeight() * 3 / 4);
    }

    /** Swipes the row at pos sideways by frac of the list's width. */
    private static void swipe(ListView list, int pos, float frac) {
        // Only visible rows are children, so the adapter position is offset by the first visible
        // one.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, dx = list.getWidth() * frac;
        // x starts at 10 and moves in two steps to dx, then lifts, so the list sees a real drag.
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_MOVE, 10 + dx / 2, y);
        touch(list, MotionEvent.ACTION_MOVE, 10 + dx, y);
        touch(list, MotionEvent.ACTION_UP, 10 + dx, y);
        settle(500);
    }

    /** Holds a finger on the row until the list's long press fires; returns the dialog shown. */
    private static Dialog longPress(ListView list, int pos) {
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        // Holding for 1000 ms of looper time lets the long-press timeout elapse before the finger
        // lifts.
        settle(1000);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        settle(300);
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog d, int pos) {
        assertTrue(d.isShowing());
        ListView acts = d.findViewById(R.id.list_history_item_actions);
        // The row's position doubles as its id here.
        acts.performItemClick(acts.getChildAt(pos), pos, pos);
        settle(300);
    }

    private static String rowText(ListView list, int pos, int id) {
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int saved(Activity a) {
        return CalcDb.getInstance(a).loadHistory().size();
    }

    /** Starts the calculator again over a new database handle, as after a restart. */
    private Calculator restart() throws Exception {
        // A relaunch after freshApp shows what survives in the database rather than in memory.
        freshApp();
        Calculator a = launch();
        settle(500);
        return a;
    }

    @Test
    public void j11History() throws Exception {
        Calculator a = launch();
        assertTrue(visible(a.findViewById(R.id.text_history_empty)));
        // 1+2 = 3, then × after the result continues to 3×4 = 12: two entries, both seen after the
        // restart.
        press(a, R.id.digit1, R.id.plus, R.id.digit2, R.id.equal, R.id.mul, R.id.digit4, R.id.equal);
        a = restart();
        ListView list = a.findViewById(R.id.list_history);
        dragDown(a);
        assertTrue(root(a).isDrawerOpen(Gravity.TOP));
        assertEquals(2, list.getCount());
        assertFalse(visible(a.findViewById(R.id.text_history_empty)));
        // Rows are oldest first: 3 on top, then 12.
        assertEquals("3", rowText(list, 0, R.id.historyResult));
        assertEquals("12", rowText(list, 1, R.id.historyResult));
        // The long-press dialog is titled with the entry's result; action 0 copies it, action 1
        // shares it as text.
        Dialog d = longPress(list, 0);
        assertEquals("3", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        pick(d, 0);
        ClipboardManager cm = a.getSystemService(ClipboardManager.class);
        assertEquals("3", cm.getPrimaryClip().getItemAt(0).getText().toString());
        pick(longPress(list, 0), 1);
        Intent send = started(a);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text joins expression and result with spaces and =.
        assertEquals("1 + 2 = 3", send.getStringExtra(Intent.EXTRA_TEXT));
        // A 20% swipe leaves the row; 60% deletes it and the database drops to one entry at once.
        swipe(list, 1, 0.2f);
        assertEquals(2, list.getCount());
        swipe(list, 1, 0.6f);
        assertEquals(1, list.getCount());
        assertEquals(1, saved(a));
        // Tapping an entry loads its result into the input and closes the drawer.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        settle(500);
        CalculatorInput input = a.findViewById(R.id.layout_input_holder);
        assertEquals("3", input.getInput().getCalculation(a));
        assertFalse(root(a).isDrawerOpen(Gravity.TOP));
        open(a, Gravity.TOP);
        View undo = a.findViewById(R.id.undobar);
        // btn_menu clears the list and shows the undo bar; undo restores the row.
        press(a, R.id.btn_menu);
        settle(1000);
        assertEquals(0, list.getCount());
        assertTrue(visible(undo));
        press(a, R.id.undobar_button);
        settle(500);
        assertEquals(1, list.getCount());
        assertFalse(visible(undo));
        press(a, R.id.btn_menu);
        settle(1000);
        assertEquals(0, list.getCount());
        assertTrue(visible(a.findViewById(R.id.text_history_empty)));
        // After the second clear the entry is still stored; only when the undo bar times out,
        // within 4.5 s more, is it deleted.
        assertEquals(1, saved(a));
        settle(4500);
        assertFalse(visible(undo));
        assertEquals(0, saved(a));
    }

    @Test
    public void j12NameHistoryEntry() throws Exception {
        Calculator a = launch();
        press(a, R.id.digit1, R.id.plus, R.id.digit2, R.id.equal);
        long id = CalcDb.getInstance(a).loadHistory().get(0).getId();
        ListView list = a.findViewById(R.id.list_history);
        settle(500);
        String expr = rowText(list, 0, R.id.historyExpr);
        // id + 7 names no entry, since only one exists, so this result must change nothing on
        // screen or in storage.
        Intent name = new Intent().putExtra("ID", id + 7).putExtra("NAME", "Rent");
        shadowOf(a).callOnActivityResult(Calculator.REQUEST_HISTORY_NAME_INPUT, Activity.RESULT_OK, name);
        settle(500);
        assertEquals(expr, rowText(list, 0, R.id.historyExpr));
        assertNull(CalcDb.getInstance(a).loadHistory().get(0).getLabel());
        name.putExtra("ID", id);
        shadowOf(a).callOnActivityResult(Calculator.REQUEST_HISTORY_NAME_INPUT, Activity.RESULT_OK, name);
        settle(500);
        // With the right id the name replaces the expression in the row, the result stays, and the
        // name survives a restart.
        assertEquals("Rent", rowText(list, 0, R.id.historyExpr));
        assertEquals("3", rowText(list, 0, R.id.historyResult));
        a = restart();
        assertEquals("Rent", rowText((ListView) a.findViewById(R.id.list_history), 0, R.id.historyExpr));
    }

    private static int ads(Activity a) {
        FrameLayout box = a.findViewById(R.id.layout_ad_container);
        int n = 0;
        for (int i = 0; i < box.getChildCount(); i++) {
            // An AdView counts only while its container is visible.
            n += box.getChildAt(i) instanceof AdView && visible(box) ? 1 : 0;
        }
        return n;
    }

    private static int adsInHistory(int launches) {
        // The launch count is set before start so the new screen reads it; 14 launches show no ad
        // in history, 20 show one.
        Config.setLaunchCount(RuntimeEnvironment.getApplication(), launches);
        Calculator a = start(Calculator.class);
        open(a, Gravity.TOP);
        return ads(a);
    }

    @Test
    public void j25Ads() {
        assertEquals(0, adsInHistory(14));
        assertEquals(1, adsInHistory(20));
        assertEquals(1, ads(start(OperatorChooserActivity.class)));
        assertEquals(1, ads(start(MacroEditorActivity.class)));
        // Once BillingHelper.awesomeForTest is set, none of the three screens shows an ad.
        BillingHelper.awesomeForTest = true;
        assertEquals(0, adsInHistory(20));
        assertEquals(0, ads(start(OperatorChooserActivity.class)));
        assertEquals(0, ads(start(MacroEditorActivity.class)));
    }

    private static void back(Activity a) {
        // Both down and up are sent, as a real key press delivers them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(500);
    }

    @Test
    public void j26Back() {
        Calculator a = launch();
        open(a, Gravity.TOP);
        assertTrue(root(a).isDrawerOpen(Gravity.TOP));
        // Back first closes an open drawer, top or bottom, without finishing; only a back with no
        // drawer open finishes.
        back(a);
        assertFalse(root(a).isDrawerOpen(Gravity.TOP));
        assertFalse(a.isFinishing());
        ((VerticalViewPager) a.findViewById(R.id.pull_view_content)).setCurrentItem(1);
        // The bottom drawer is opened only after moving to page 1.
        open(a, Gravity.BOTTOM);
        assertTrue(root(a).isDrawerOpen(Gravity.BOTTOM));
        back(a);
        assertFalse(root(a).isDrawerOpen(Gravity.BOTTOM));
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }
}
