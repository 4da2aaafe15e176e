/*
 * Exercises the second page of the calculator's vertical pager, a grid of custom keys stored by
 * slot in the database, with the bottom drawer that edits it and the two activities that fill an
 * empty slot. Labels are read from the grid's children and compared with what the database holds,
 * so each change is checked on screen and in storage. Filling a slot runs: open the editor, tap
 * the empty slot, pick a popup item, the calculator starts an editor for a result, that result
 * intent is fed back through receiveResult, and done ends editing.
 */
package com.selvetor.athenagcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvetor.athenagcl.activity.Calculator;
import com.selvetor.athenagcl.activity.MacroEditorActivity;
import com.selvetor.athenagcl.activity.OperatorChooserActivity;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.view.CustomKeyGrid;
import com.selvetor.athenagcl.view.CustomizableColorButton;
import com.selvetor.athenagcl.view.dragview.VerticalDrawerLayout;
import com.selvetor.athenagcl.view.viewpager.VerticalViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * The custom key page: scientific keys, editing the keys, and the operator and constant screens.
 */
public class CustomKeysJobsTest extends AppTest {
    /** Slots of the default SIMPLE keys. */
    private static final int SIN = 0, PI = 3, LOG = 8, POW = 9, SQRT = 10, FACT = 11, EMPTY = 12;

    private static CustomKeyGrid grid(Activity a) {
        return a.findViewById(R.id.page_custom);
    }

    private static VerticalViewPager pager(Activity a) {
        return a.findViewById(R.id.pull_view_content);
    }

    private static String label(Activity a, int slot) {
        // Slots are child positions in the grid, and each child is read as a TextView label.
        return ((TextView) grid(a).getChildAt(slot)).getText().toString();
    }

    /** The label the database holds for slot, or null. */
    private static String stored(int slot) {
        // The array is keyed by slot, so a slot with no stored key reads as null.
        RawInput in = CalcDb.getInstance(RuntimeEnvironment.getApplication())
                .getAllCustomInputWithIndex().get(slot);
        return in == null ? null : in.label;
    }

    /** Pages to the custom keys and taps the key in slot. */
    private static void slot(Activity a, int slot) {
        // Page 1 of the vertical pager is the custom grid; idling after paging and after the tap
        // lets each settle before the next step.
        pager(a).setCurrentItem(1);
        idle();
        grid(a).getChildAt(slot).performClick();
        idle();
    }

    /** Keys below 24 are custom slots, others basic key ids; ends with = and returns the result. */
    private static String calc(Activity a, int... keys) {
        press(a, R.id.clear);
        for (int k : keys) {
            // Slot positions run 0 to 23 and resource ids are expected to be larger, so one
            // varargs list can mix both.
            if (k < 24) {
                slot(a, k);
            } else {
                press(a, k);
            }
        }
        press(a, R.id.equal);
        return shown(a);
    }

    /** Drags a finger up from the bottom edge of the calculator's root past half the drawer. */
    private static void dragUp(Activity a) {
        View root = a.findViewById(R.id.view_root);
        float x = root.getWidth() / 2f, y = root.getHeight() - 5;
        drag(root, x, y, x, y - 80);
    }

    private static boolean editorOpen(Activity a) {
        return ((VerticalDrawerLayout) a.findViewById(R.id.view_root)).isDrawerOpen(Gravity.BOTTOM);
    }

    /** Opens the key editor on the custom page and taps the empty slot: the popup's items. */
    private static ViewGroup popup(Calculator c) {
        pager(c).setCurrentItem(1);
        idle();
        // Dragging only opens the editor while the custom page shows, hence paging first.
        dragUp(c);
        assertTrue(editorOpen(c));
        grid(c).getChildAt(EMPTY).performClick();
        idle();
        // The popup is a PopupWindow, not a dialog, so it is found as the latest popup window
        // through the application's shadow.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w.getContentView().findViewById(R.id.layout_item_holder);
    }

    /** Picks item pos of the empty slot's popup: the editor it starts, for request 9001. */
    private static Intent choose(Calculator c, int pos) {
        popup(c).getChildAt(pos).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
        // Request code and target slot both travel in the intent, so the editor's result can be
        // routed back to slot EMPTY.
        assertEquals(Calculator.REQUEST_NEW_INPUT, started.requestCode);
        assertEquals(EMPTY, started.intent.getIntExtra(Calculator.EXTRA_GRID_INDEX, -1));
        return started.intent;
    }

    @Test
    public void j7ScientificKeys() {
        Calculator c = launch();
        assertEquals("sin", label(c, SIN));
        // sin 30 = 0.5 shows angles are taken in degrees; afterwards the pager is back on page 0,
        // so using a custom key returns to the basic keys.
        assertEquals("0.5", calc(c, SIN, R.id.digit3, R.id.digit0));
        assertEquals(0, pager(c).getCurrentItem());
        // A number followed by π multiplies: 2π starts 6.283.
        assertTrue(calc(c, R.id.digit2, PI).startsWith("6.283"));
        // log of 100 is 2, so log is base ten.
        assertEquals("2", calc(c, LOG, R.id.digit1, R.id.digit0, R.id.digit0));
        assertEquals("3", calc(c, SQRT, R.id.digit9));
        // Factorial follows its operand (5! = 120) while pow sits between its operands (2^10 =
        // 1,024, shown grouped).
        assertEquals("120", calc(c, R.id.digit5, FACT));
        assertEquals("1,024", calc(c, R.id.digit2, POW, R.id.digit1, R.id.digit0));
        // An empty slot takes no tap outside editing: the custom page stays.
        assertEquals("7", calc(c, R.id.digit7, EMPTY));
        assertEquals(1, pager(c).getCurrentItem());
    }

    @Test
    public void j8EditCustomKeys() {
        Calculator c = launch();
        // On the basic page the bottom drawer stays locked.
        dragUp(c);
        assertFalse(editorOpen(c));
        // popup leaves the grid in editing mode with the drawer open.
        ViewGroup items = popup(c);
        assertTrue(grid(c).isEditing());
        // An empty slot offers exactly three choices, in this order.
        assertEquals(3, items.getChildCount());
        assertEquals("Operator", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("Constant", ((TextView) items.getChildAt(1)).getText().toString());
        assertEquals("Auto", ((TextView) items.getChildAt(2)).getText().toString());
        // Auto fills only after a confirm; button −1 is the dialog's positive button. The new key
        // lands in slot 23 as x!, on screen and in storage.
        items.getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        assertEquals("x!", label(c, 23));
        assertEquals("x!", stored(23));
        // In editing mode a tap on a filled slot removes it at once: the slot shows the empty
        // marker +, storage drops it and the undo bar appears.
        grid(c).getChildAt(SIN).performClick();
        idle();
        assertEquals("+", label(c, SIN));
        assertNull(stored(SIN));
        assertTrue(visible(c.findViewById(R.id.undobar)));
        // Undo puts sin back in both places and hides the bar.
        press(c, R.id.undobar_button);
        assertEquals("sin", label(c, SIN));
        assertEquals("sin", stored(SIN));
        assertFalse(visible(c.findViewById(R.id.undobar)));
        // Reset, once confirmed, drops the added slot 23 but keeps default keys such as cos in
        // slot 1.
        press(c, R.id.btn_reset_custom);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        assertEquals("+", label(c, 23));
        assertNull(stored(23));
        assertEquals("cos", stored(1));
        // A removal made just before done still holds after editing ends, while neighbouring slot
        // 2 keeps tan.
        grid(c).getChildAt(1).performClick();
        press(c, R.id.btn_done_edit_custom);
        // settle(400) lets the drawer's closing animation finish before drawer and edit state are
        // read.
        settle(400);
        assertFalse(editorOpen(c));
        assertFalse(grid(c).isEditing());
        assertNull(stored(1));
        assertEquals("tan", stored(2));
        // On a short screen the popup fills the space above the slot and does not cover it.
        RuntimeEnvironment.setQualifiers("h240dp");
        c = launch();
        WindowManager.LayoutParams w =
                (WindowManager.LayoutParams) popup(c).getRootView().getLayoutParams();
        int[] at = new int[2];
        grid(c).getChildAt(EMPTY).getLocationInWindow(at);
        assertEquals(0, w.y);
        assertEquals(at[1], w.height);
    }

    @Test
    public void j9ChooseOperator() {
        Calculator c = launch();
        // Item 0, Operator, starts OperatorChooserActivity with the intent that choose returns.
        Intent intent = choose(c, 0);
        assertEquals(OperatorChooserActivity.class.getName(), intent.getComponent().getClassName());
        OperatorChooserActivity op = start(OperatorChooserActivity.class, intent);
        Set<String> keys = new HashSet<>();
        // Ids from custom_1 upward are walked until a view is no longer a CustomizableColorButton,
        // so the buttons need consecutive ids; labels go into a set, so 31 means 31 distinct
        // operators.
        for (int id = R.id.custom_1; op.findViewById(id) instanceof CustomizableColorButton; id++) {
            keys.add(((CustomizableColorButton) op.findViewById(id)).getValue().label);
        }
        assertEquals(31, keys.size());
        // Picking a key finishes the chooser with RESULT_OK and a result intent.
        press(op, R.id.custom_20);
        assertTrue(op.isFinishing());
        Intent result = shadowOf(op).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(op).getResultCode());
        // A cancelled choice changes nothing.
        shadowOf(c).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("+", label(c, EMPTY));
        // The OK result fills EMPTY with mod, and 7 mod 4 later gives 3.
        shadowOf(c).receiveResult(intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("mod", label(c, EMPTY));
        assertEquals("mod", stored(EMPTY));
        press(c, R.id.btn_done_edit_custom);
        settle(400);
        assertEquals("3", calc(c, R.id.digit7, EMPTY, R.id.digit4));
    }

    @Test
    public void j10MakeConstant() {
        Calculator c = launch();
        Intent intent = choose(c, 1);
        MacroEditorActivity ed = start(MacroEditorActivity.class, intent);
        TextView value = ed.findViewById(R.id.text_value);
        // A leading 0 is not repeated, and a second decimal mark is refused: 1 . 5 . 2 gives 1.52.
        press(ed, R.id.digit0);
        assertEquals("0", value.getText().toString());
        press(ed, R.id.digit1, R.id.dot, R.id.digit5, R.id.dot, R.id.digit2);
        assertEquals("1.52", value.getText().toString());
        // del drops the 2 and the sign toggle prefixes U+2212, giving −1.5.
        press(ed, R.id.del, R.id.toggle_negative);
        assertEquals("\u22121.5", value.getText().toString());
        ((TextView) ed.findViewById(R.id.edit_name)).setText("Tax");
        press(ed, R.id.btn_ok);
        Intent result = shadowOf(ed).getResultIntent();
        assertEquals(EMPTY, result.getIntExtra(Calculator.EXTRA_GRID_INDEX, -1));
        shadowOf(c).receiveResult(intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("Tax", label(c, EMPTY));
        assertEquals("Tax", stored(EMPTY));
        press(c, R.id.btn_done_edit_custom);
        settle(400);
        // The constant computes by its value: 2 × Tax = 2 × −1.5 = −3.
        assertEquals("\u22123", calc(c, R.id.digit2, R.id.mul, EMPTY));
        // Built-in constants: long press loads one, a tap returns one.
        ed = start(MacroEditorActivity.class, intent);
        value = ed.findViewById(R.id.text_value);
        press(ed, R.id.btn_show_builtin_consts);
        settle(400);
        VerticalDrawerLayout drawer = ed.findViewById(R.id.view_root);
        assertTrue(drawer.isDrawerOpen(Gravity.TOP));
        ViewPager pager = ed.findViewById(R.id.pager_builtin_const);
        // The tab strip's first child holds the tab views: four tabs, the last OTHERS, whose click
        // moves the pager to page 3.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ed.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("OTHERS", ((TextView) tabs.getChildAt(3)).getText().toString());
        tabs.getChildAt(3).performClick();
        settle(400);
        assertEquals(3, pager.getCurrentItem());
        ListView others = constList(pager, "k");
        // A long press on the first constant of OTHERS loads its value into the editor, shown
        // grouped, and closes the drawer without finishing.
        others.getOnItemLongClickListener().onItemLongClick(others, null, 0, 0);
        settle(400);
        assertEquals("1,000", value.getText().toString());
        assertFalse(drawer.isDrawerOpen(Gravity.TOP));
        tabs.getChildAt(0).performClick();
        settle(400);
        ListView maths = constList(pager, "\u03c0");
        // A plain tap on π instead returns it as a number and finishes the editor.
        shadowOf(maths).performItemClick(0);
        result = shadowOf(ed).getResultIntent();
        assertEquals("\u03c0", RawInput.loadFrom(result).value);
        assertTrue(RawInput.loadFrom(result).isNumber);
        assertTrue(ed.isFinishing());
    }

    /** The page of the built-in constants pager whose first constant is labelled first. */
    private static ListView constList(ViewPager pager, String first) {
        // Pages are matched by their first label rather than child index, since a ViewPager's
        // child order need not follow page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            if (first.equals(((RawInput) list.getAdapter().getItem(0)).label)) {
                return list;
            }
        }
        throw new AssertionError("no page starting with " + first);
    }
}
