/*
 * Manages the calculator's history list. A new entry is written to the database first, so it
 * carries the id returned by the insert, and is then added to the in-memory history. Tapping an
 * entry inserts its result into the current input. A long press opens a dialog that copies the
 * result or shares the expression with its result. Clearing empties both the memory list and the
 * database before observers are notified.
 */
package com.selvetor.athenagcl.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.model.History;
import com.selvetor.athenagcl.model.HistoryAdapter;
import com.selvetor.athenagcl.model.HistoryEntry;
import com.selvetor.athenagcl.model.input.FixedNumberInput;
import com.selvetor.athenagcl.themes.ThemeHelper;
import com.selvetor.athenagcl.view.SwipeDismissListViewTouchListener;

public class HistoryController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Activity that supplies views, resources, the input holder and the drawer root.
     */
    Calculator mCalc;

    History mHistory;
    HistoryAdapter mAdapter;
    CalcDb mDb;

    SwipeDismissListViewTouchListener mSwipeDismisser;

    ImageButton mClearAllBtn;

    public HistoryController(Calculator calc, History history, HistoryAdapter adapter) {
        mCalc = calc;
        mHistory = history;
        mAdapter = adapter;
        // The database is taken from CalcDb.getInstance, with the activity passed as the context.
        mDb = CalcDb.getInstance(calc);

        mClearAllBtn = (ImageButton) mCalc.findViewById(R.id.btn_menu);
        Drawable icon = mCalc.getResources().getDrawable(R.drawable.ic_action_clear);
        // SRC_IN keeps the icon's shape but paints it entirely in the theme's
        // calculationTextColor.
        icon.setColorFilter(ThemeHelper.getThemeColor(mCalc, R.attr.calculationTextColor), PorterDuff.Mode.SRC_IN);
        mClearAllBtn.setImageDrawable(icon);
        // The clear button starts hidden.
        mClearAllBtn.setVisibility(View.GONE);
    }

    public void insertNewEntry(HistoryEntry entry) {
        // The database insert runs first so the entry already holds its generated id when it joins
        // the history.
        entry.setId(mDb.insertHistory(entry));
        mHistory.add(entry);
    }

    public void clear() {
        mHistory.clear();
        mDb.clearHistory();
        // Observers are notified only after both the list and the database are empty, so a redraw
        // cannot show stale rows.
        mHistory.notifyChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Cancel any swipe gesture in progress before showing the dialog
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        mSwipeDismisser.onTouch(parent, event);
        // Recycling returns the event to the pool, so it must not be used after this line.
        event.recycle();

        // The item is taken from the list's adapter and cast to a history entry.
        final HistoryEntry entry = (HistoryEntry) parent.getItemAtPosition(position);

        final Dialog dialog = new Dialog(mCalc);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_history_item_action);

        // The animation style is set on the window attributes before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationStyle;

        TextView title = ((TextView) dialog.findViewById(R.id.alertTitle));
        title.setText(entry.getResult());

        ListView listView = (ListView) dialog.findViewById(R.id.list_history_item_actions);

        // The order of these two strings must match cases 0 and 1 of the switch below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mCalc,
                R.layout.item_history_action, new String[] {
                mCalc.getString(R.string.copy_to_clipboard),
                mCalc.getString(R.string.send_result)
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The dialog closes before the chosen action runs.
                dialog.dismiss();
                switch (position) {
                    case 0: {
                        ClipboardManager clipboard = (ClipboardManager) mCalc.getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText("Calculator", entry.getResult());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(mCalc, R.string.result_copied_msg, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The shared text joins the two parts, so an expression "2+3" with result
                        // "5" is sent as "2+3 = 5".
                        intent.putExtra(Intent.EXTRA_TEXT, entry.getExpression() + " = " + entry.getResult());
                        mCalc.startActivity(intent);
                        break;
                    }
                }
            }
        });

        dialog.show();

        // Returning true consumes the long press, so no plain click is also delivered.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryEntry entry = (HistoryEntry) parent.getItemAtPosition(position);
        // The stored result is wrapped in a FixedNumberInput and inserted into the current input.
        mCalc.mInputHolder.insert(new FixedNumberInput(entry.getResult()));
        mCalc.mDragRoot.closeDrawers();
    }
}
