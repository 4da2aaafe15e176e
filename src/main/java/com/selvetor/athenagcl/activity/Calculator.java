/*
 * Main calculator screen: it loads saved history from CalcDb into a list, and wires Logic, a
 * Controller and a HistoryController to the keypads, the list and a vertical drawer. When the
 * layout has a pager, it holds two prebuilt key grids, basic and custom, and the current page is
 * kept across recreation. The history list supports swipe-to-delete, tap and long-press, and a
 * full clear with a staggered row animation and an undo bar. A stored launch counter decides
 * whether the ad container is hidden and which first-run tip, key animation or feedback screen
 * appears; the delete mode is restored on create and saved on pause.
 */
package com.selvetor.athenagcl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.appx.sdk.GlobalAgent;
import com.baidu.mobstat.StatService;
import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.Logic;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.dialog.QuickTipDialog;
import com.selvetor.athenagcl.model.History;
import com.selvetor.athenagcl.model.HistoryAdapter;
import com.selvetor.athenagcl.model.HistoryEntry;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.themes.ThemeHelper;
import com.selvetor.athenagcl.utils.AnimUtils;
import com.selvetor.athenagcl.utils.NumberFormat;
import com.selvetor.athenagcl.view.CalculatorDisplay;
import com.selvetor.athenagcl.view.CalculatorInput;
import com.selvetor.athenagcl.view.ColorButton;
import com.selvetor.athenagcl.view.CustomKeyGrid;
import com.selvetor.athenagcl.view.FixedGridView;
import com.selvetor.athenagcl.view.SwipeDismissListViewTouchListener;
import com.selvetor.athenagcl.view.UndoBarController;
import com.selvetor.athenagcl.view.dragview.VerticalDrawerLayout;
import com.selvetor.athenagcl.view.pulltoact.PullView;
import com.selvetor.athenagcl.view.viewpager.PagerAdapter;
import com.selvetor.athenagcl.view.viewpager.VerticalViewPager;

import java.util.ArrayList;

public class Calculator extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Grid slot sent back in a REQUEST_NEW_INPUT result; -1 is used when the extra is missing.
     */
    public static final String EXTRA_GRID_INDEX = "EXTRA_GRID_INDEX";
    /**
     * Set by animateReturnToMain so onCreate skips launch counting and first-run prompts.
     */
    public static final String EXTRA_INNER_START = "EXTRA_INNER_START";
    private static final String STATE_CURRENT_VIEW = "state-current-view";
    /**
     * Page indexes used by PageAdapter and the pager; the pager starts on BASIC_PANEL unless a
     * saved state says otherwise.
     */
    public static final int BASIC_PANEL = 0;
    public static final int CUSTOM_PANEL = 1;
    /**
     * Request codes matched in onActivityResult.
     */
    public static final int REQUEST_NEW_INPUT = 9001;
    public static final int REQUEST_HISTORY_NAME_INPUT = 9002;
    VerticalViewPager mPager;
    PageAdapter mPageAdapter;
    /**
     * Number of history rows whose clear animation has not ended; the history is emptied only when
     * it falls back to zero.
     */
    Integer animateCount = 0;

    FixedGridView mSimplePage;
    CustomKeyGrid mCustomPage;
    PageAdapter mKeypadAdapter;
    VerticalDrawerLayout mDragRoot;
    PullView mPullView;
    CalculatorInput mInputHolder;
    UndoBarController mUndoController;
    HistoryController mHistoryController;
    ListView mHistoryList;

    /**
     * Brings an existing Calculator to the front by clearing activities above it, fading instead
     * of sliding, and flagged as an inner start so the launch counter is left unchanged.
     */
    public static void animateReturnToMain(Activity caller) {
        Intent intent = new Intent(caller, Calculator.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BaseActivity.NO_OVERDRIVE_ANIMATION, true);
        intent.putExtra(EXTRA_INNER_START, true);
        caller.startActivity(intent);
        caller.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the layout inflated below.
        setTheme(Config.getThemeResId(this));
        super.onCreate(savedInstanceState);
        GlobalAgent.init(this);
        GlobalAgent.checkUpdate(this);

        // FULL mode uses the full keyboard layout; every other mode uses the plain one.
        setContentView(Config.getDisplayMode(this) == Config.MODE.FULL ?
                R.layout.main_full_keyboard : R.layout.main);

        // Exclusion is checked first, so when both settings are on, the navigation bar spacer
        // stays visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Config.isExcludeNavBar(getApplicationContext())) {
                findViewById(R.id.view_imersive_navigation_bar).setVisibility(View.VISIBLE);
            } else if (Config.isHideNavBar(getApplicationContext())) {
                findViewById(R.id.view_imersive_navigation_bar).setVisibility(View.GONE);
            }
        }
        mHistory = CalcDb.getInstance(this).loadHistory();
        mHistoryList = (ListView) findViewById(R.id.list_history);
        final HistoryAdapter historyAdapter = new HistoryAdapter(this, mHistory);
        // Forwards changes in the History model to the adapter so the list redraws.
        mHistory.setObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                historyAdapter.notifyDataSetChanged();
            }
        });
        mHistoryList.setFastScrollEnabled(true);
        mHistoryList.setEmptyView(findViewById(R.id.text_history_empty));
        mHistoryList.setAdapter(historyAdapter);
        // Scrolls to the newest entry only when the count grows: going from 3 to 4 entries posts a
        // jump to row 3, while a delete from 4 to 3 just records 3. Posting lets the list lay out
        // the new row first.
        historyAdapter.registerDataSetObserver(new android.database.DataSetObserver() {
            int previousCount = mHistory.size();
            private Runnable refreshRunner = new Runnable() {
                @Override
                public void run() {
                    mHistoryList.setSelection(mHistory.size() - 1);
                }
            };

            @Override
            public void onChanged() {
                int newCount =  mHistory.size();
                if (newCount > previousCount) {
                    mHistoryList.post(refreshRunner);
                }
                previousCount = newCount;
            }
        });
        mPullView = (PullView) findViewById(R.id.pullview_root);
        mUndoController = new UndoBarController(findViewById(R.id.undobar));
        mHistoryController = new HistoryController(this, mHistory, historyAdapter);
        mHistoryList.setOnItemClickListener(mHistoryController);
        mHistoryList.setOnItemLongClickListener(mHistoryController);
        // Swipe-to-dismiss removes each entry from both the database and the in-memory history;
        // positions arrive in descending order, so removing higher rows first leaves the lower
        // positions still valid.
        mHistoryController.mSwipeDismisser =
                new SwipeDismissListViewTouchListener(mHistoryList, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        for (int i : reverseSortedPositions) {
                            HistoryEntry toRemoved = (HistoryEntry) historyAdapter.getItem(i);
                            CalcDb.getInstance(Calculator.this).deleteHistory(toRemoved);
                            mHistory.remove(toRemoved);
                        }
                        historyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }
                });
        mHistoryList.setOnTouchListener(mHistoryController.mSwipeDismisser);
        mHistoryList.setOnScrollListener(mHistoryController.mSwipeDismisser.makeScrollListener());

        // Logic must exist before the Controller, and the Controller before initKeys, since
        // initKeys installs mController as the listener on every key.
        mLogic = new Logic(this, mHistoryController);
        mDisplay = (CalculatorDisplay) findViewById(R.id.display);

        mController = new Controller(this, mLogic);
        initKeys();

        // Only layouts with a VerticalViewPager as the pull view content get paging; otherwise
        // mPager stays null and all pager steps are skipped.
        View content = findViewById(R.id.pull_view_content);
        if (content != null && content instanceof VerticalViewPager) {
            mPager = (VerticalViewPager) content;
        } else {
            mPager = null;
        }

        if (mPager != null) {
            // A recreated activity reopens the page saved in onSaveInstanceState; a fresh start
            // opens the basic panel.
            mPager.setCurrentItem(savedInstanceState == null ? BASIC_PANEL :
                    savedInstanceState.getInt(STATE_CURRENT_VIEW, BASIC_PANEL));
            mPageAdapter = new PageAdapter();
            mPager.setAdapter(mPageAdapter);
        }

        mActionBtn = (ImageButton) findViewById(R.id.btn_menu);
        mActionBtn.setOnClickListener(this);

        mLogic.setDeleteMode(Config.getDeleteMode(this));
        mInputHolder = (CalculatorInput) findViewById(R.id.layout_input_holder);

        mDragRoot = (VerticalDrawerLayout) findViewById(R.id.view_root);

        // The initial page event is sent by hand because setting the listener does not report the
        // page already shown.
        if (mPager != null) {
            mPager.setOnPageChangeListener(mController);
            mController.onPageSelected(BASIC_PANEL);
        }
        mDragRoot.setDrawerListener(mController);

        findViewById(R.id.btn_done_edit_custom).setOnClickListener(this);
        findViewById(R.id.btn_reset_custom).setOnClickListener(this);

        mActionBtn.getDrawable()
                .setColorFilter(ThemeHelper.getThemeColor(this, R.attr.calculationTextColor),
                        PorterDuff.Mode.SRC_IN);
        mActionBtn.setVisibility(View.GONE);

        // For the first 15 launches, or when BillingHelper.isAwesome is true, the ad container's
        // parent is hidden and the Controller is told the ad is already loaded. At launch count 15
        // the ad stays visible.
        int launchCount = Config.getLaunchCount(this);
        if (launchCount < 15 || BillingHelper.isAwesome(this)) {
            ((View)findViewById(R.id.layout_ad_container).getParent()).setVisibility(View.GONE);
            mController.adLoaded = true;
        }
        // On a normal launch: count 0 shows the quick tip and animates the basic keys when it
        // closes; counts 1 to 3 in SIMPLE mode animate the keys directly; count 15 opens the
        // feedback screen. The counter then goes up by one, so each case fires once.
        if (!getIntent().getBooleanExtra(EXTRA_INNER_START, false)) {
            if (launchCount == 0) {
                Dialog tip = new QuickTipDialog(this);
                tip.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AnimUtils.swag(mSimplePage);
                    }
                });
                tip.show();
            } else if (launchCount < 4 && Config.getDisplayMode(this) == Config.MODE.SIMPLE) {
                AnimUtils.swag(mSimplePage);
            } else if (launchCount == 15) {
                FeedbackActivity.start(this);
            }
            Config.setLaunchCount(this, launchCount + 1);
        }
    }

    /**
     * Cancelled results are ignored. A new custom key is added at the returned grid index; a
     * history name turns the entry with the given id into a note, and is saved only if
     * convertToNote finds that entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_NEW_INPUT: {
                int index = data.getIntExtra(EXTRA_GRID_INDEX, -1);
                RawInput input = RawInput.loadFrom(data);
                mCustomPage.add(index, input);
            }
            break;
            case REQUEST_HISTORY_NAME_INPUT: {
                long id = data.getLongExtra("ID", -1);
                String input = data.getStringExtra("NAME");
                HistoryEntry entry = mHistory.convertToNote(id, input);
                if (entry != null)
                    CalcDb.getInstance(Calculator.this).updateHistory(entry);
            }
        }
    }

    /**
     * Back closes an open top or bottom drawer first; only with both closed does it leave and
     * finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.view_root) != null && (mDragRoot.isDrawerOpen(Gravity.TOP)
                || mDragRoot.isDrawerOpen(Gravity.BOTTOM))) {
            mDragRoot.closeDrawers();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Dispatch: done ends custom-key editing and closes the drawers; reset asks for confirmation
     * before restoring default custom keys for the current display mode; any other click clears
     * the history when the top drawer is open and otherwise opens settings.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done_edit_custom) {
            mCustomPage.endEdit();
            mDragRoot.closeDrawers();
        } else if (v.getId() == R.id.btn_reset_custom) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.reset);
            builder.setMessage(R.string.reset_custom_confirm);
            builder.setNegativeButton(android.R.string.no, null);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CalcDb.getInstance(Calculator.this).resetCustom(Config.getDisplayMode(Calculator.this));
                    mCustomPage.loadKeys();
                    mCustomPage.swag();
                }
            });
            builder.show();
        } else if (mDragRoot.isDrawerOpen(Gravity.TOP)) {
            // Only rows currently on screen are animated; with no visible rows no animation starts
            // and the history is not cleared.
            int childCount = mHistoryList.getChildCount();

            // Clears the history once the last row animation has finished
            final Runnable clearRunner = new Runnable() {
                @Override
                public void run() {
                    synchronized (animateCount) {
                        --animateCount;
                        if (animateCount > 0)
                            return;
                    }
                    // The entries are copied before clearing, so the undo action can put them
                    // back.
                    final ArrayList<HistoryEntry> saved = new ArrayList<HistoryEntry>();
                    saved.addAll(mHistory);
                    mHistory.clear();
                    // Undo restores the entries and resets the same adapter so the list rebuilds,
                    // then fades it in over 300 ms; the other runnable handed to the undo bar
                    // calls mHistoryController.clear.
                    mUndoController.showUndoBar(getString(R.string.history_cleared), new UndoBarController.UndoListener() {
                        @Override
                        public void onUndo() {
                            mHistory.addAll(saved);
                            mHistoryList.setAdapter(mHistoryList.getAdapter());
                            mHistoryList.setAlpha(0);
                            mHistoryList.animate().alpha(1).setDuration(300).start();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            mHistoryController.clear();
                        }
                    });
                }
            };
            // Row starts are staggered by 100 ms: three rows begin at 0, 100 and 200 ms, each
            // sliding for 300 ms. The counter rises during this loop, before any delayed animation
            // can end, so it reaches the row count first.
            for (int i = 0, delay = 0; i < childCount; i++, delay += 100) {
                final View child = mHistoryList.getChildAt(i);
                child.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Integer math slides a row two thirds of its width, for example 600 px
                        // for a 900 px row, while fading it out.
                        ViewPropertyAnimator anim = child.animate().translationX(child.getWidth() * 2 / 3).alpha(0)
                                .setDuration(300).setInterpolator(new AccelerateInterpolator());
                        AnimUtils.withEndAction(anim, clearRunner).start();
                    }
                }, delay);
                synchronized (animateCount) {
                    ++animateCount;
                }
            }
        } else {
            startActivity(new Intent(this, SettingActivity
                    .class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    private Logic mLogic;
    CalculatorDisplay mDisplay;

    private Controller mController;
    private ImageButton mActionBtn;
    private History mHistory;

    /**
     * Looks up both key grids and wires every basic key to mController; mController must already
     * exist.
     */
    private void initKeys() {
        mSimplePage = (FixedGridView) findViewById(R.id.page_basic);
        mCustomPage = (CustomKeyGrid) findViewById(R.id.page_custom);

        TextView dot = (TextView) mSimplePage.findViewById(R.id.dot);
        // The dot key shows the decimal mark of NumberFormat rather than a fixed character.
        dot.setText("" + NumberFormat.DECIMAL_MARK);

        // The ids of the basic keys come from the simple_buttons array resource; the TypedArray
        // must be recycled after use.
        TypedArray simpleButtons = getResources().obtainTypedArray(R.array.simple_buttons);
        for (int i = 0; i < simpleButtons.length(); i++) {
            setOnClickListener(mSimplePage, simpleButtons.getResourceId(i, 0));
        }
        // recycle the TypedArray
        simpleButtons.recycle();

        mCustomPage.setKeyListener(mController);

        mSimplePage.findViewById(R.id.del).setOnClickListener(mController);
        ColorButton clearButton = (ColorButton) mSimplePage.findViewById(R.id.clear);
        clearButton.setOnClickListener(mController);
        // The settings gear is tinted with the clear key's default text color so the two match.
        int color = clearButton.getTextColors().getDefaultColor();
        Drawable icon = getResources().getDrawable(R.drawable.ic_gear);
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((ImageButton) findViewById(R.id.setting)).setImageDrawable(icon);

        // The delete key uses the calcu.ttf font from the assets.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "calcu.ttf");
        TextView myTextView = (TextView) findViewById(R.id.del);
        myTextView.setTypeface(myTypeface);
    }

    public Controller getListener() {
        return mController;
    }

    /**
     * With a null root the id is searched in the whole activity; an id that is not found makes
     * target null and the call throws a NullPointerException.
     */
    void setOnClickListener(View root, int id) {
        final View target = root != null ? root.findViewById(id) : findViewById(id);
        target.setOnClickListener(mController);
    }

    /**
     * Popup menu choices go through the same path as options menu items.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /**
     * Serves the two key grids that already exist in the layout instead of inflating pages;
     * destroyItem does nothing, so both views stay alive while paging.
     */
    class PageAdapter extends PagerAdapter {
        public PageAdapter() {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View layout = null;
            // Positions other than the two panels return null.
            switch (position) {
                case BASIC_PANEL:
                    layout = mSimplePage;
                    break;
                case CUSTOM_PANEL:
                    layout = mCustomPage;
                    break;
            }
            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the views themselves, so identity is the match.
            return view == o;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; the current page is kept through onSaveInstanceState
            // instead.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPager != null) {
            // Read back in onCreate to reopen the same page.
            outState.putInt(STATE_CURRENT_VIEW, mPager.getCurrentItem());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Saves the delete mode from Logic so the next onCreate can restore it with setDeleteMode.
        Config.saveDeleteMode(this, mLogic.getDeleteMode());
    }
}
