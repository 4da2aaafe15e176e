/*
 * Connects the calculator screen's buttons, drawers and pager to the expression evaluator and the
 * input buffer. Taps and pulls change the Calculator's input holder and then ask Logic to evaluate
 * it. Logic calls back through the result listener, which writes formatted text to the display.
 * Live evaluations run after each edit and only preview. Final evaluations, from equals or a
 * finished pull, also copy the result into the input. Drawer and page events switch the screen
 * between normal entry and custom-key editing by locking the pager, the bottom drawer and
 * pull-to-calculate in turn.
 */
package com.selvetor.athenagcl.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.Logic;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.model.input.Calculation;
import com.selvetor.athenagcl.model.input.MaskedNumberInput;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.utils.AdHelper;
import com.selvetor.athenagcl.utils.NumberFormat;
import com.selvetor.athenagcl.view.CalculatorDisplay;
import com.selvetor.athenagcl.view.ColorButton;
import com.selvetor.athenagcl.view.CustomizableColorButton;
import com.selvetor.athenagcl.view.DisplayContainer;
import com.selvetor.athenagcl.view.SettingButton;
import com.selvetor.athenagcl.view.UndoBarController;
import com.selvetor.athenagcl.view.actionpopup.ActionPopup;
import com.selvetor.athenagcl.view.dragview.VerticalDrawerLayout;
import com.selvetor.athenagcl.view.pulltoact.OnPullListener;
import com.selvetor.athenagcl.view.viewpager.VerticalViewPager;

/**
 * A helper class which holds logic to process action on CalculatorDisplay
 */
public class Controller implements
        DrawerLayout.DrawerListener, View.OnClickListener, VerticalViewPager.OnPageChangeListener {

    /**
     * Host activity whose package-visible views (display, input holder, pages, pager, drawers,
     * pull view) this controller reads and drives directly.
     */
    private Calculator mCalc;
    private Logic mLogic;

    /**
     * Stores the pull-to-calculate setting as it was read at construction.
     */
    private boolean mPullEnabled = true;

    public Controller(Calculator calc, Logic logic) {
        mCalc = calc;
        mLogic = logic;

        // Logic reports results here rather than returning them, so every evaluation request below
        // ends up updating the display through this listener.
        mLogic.setResultListener(new Logic.ResultListener() {
            @Override
            public void onResult(String result, Calculation input, boolean isLive) {
                // Only a final result is written back into the input, so later typing continues
                // from it; live previews leave the input untouched.
                if (!isLive) {
                    mCalc.mInputHolder.insertResult(result);
                }

                CalculatorDisplay display = mCalc.mDisplay;
                // The input holder keeps the raw result string, while only the display gets the
                // locale-formatted text.
                result = NumberFormat.formatResult(mCalc, result);
                display.setText(result, getScroll(isLive));
            }

            @Override
            public void onClear() {
                mCalc.mInputHolder.clear();
                mCalc.mDisplay.setText("", CalculatorDisplay.Scroll.UP);
            }

            @Override
            public void onError(String error, boolean isLive) {
                mCalc.mDisplay.setText(error, getScroll(isLive));
            }

            // Final results and errors scroll the display up; live previews update in place
            // without scrolling.
            CalculatorDisplay.Scroll getScroll(boolean isLive) {
                return (isLive) ? CalculatorDisplay.Scroll.NONE : CalculatorDisplay.Scroll.UP;
            }
        });

        ((DisplayContainer) mCalc.findViewById(R.id.layout_display)).mClearRunnable = new Runnable() {
            @Override
            public void run() {
                // The display container's clear action empties the input and the display but does
                // not call Logic.onClear, unlike the clear button.
                mCalc.mInputHolder.clear();
                mCalc.mDisplay.setText("", CalculatorDisplay.Scroll.UP);
            }
        };

        // Check if Pull to calculate is enable
        mPullEnabled = Config.isSwipeToCalculateEnable(mCalc);
        // mPullEnabled keeps the setting so onPageSelected toggles pull only when the user enabled
        // it.
        mCalc.mPullView.enablePull(mPullEnabled);

        // Turns a completed pull on the root view into a final evaluation, or into a full clear
        // when Logic is in delete mode 1.
        mCalc.mPullView.addOnRootViewMenuListener(new OnPullListener.LazyRootViewMenuListener() {
            // Set when a close begins, so onMenuClosed acts once per pull-and-release and ignores
            // closes that never started closing.
            boolean isOpened = false;

            @Override
            public void onMenuClosed() {
                if (isOpened) {
                    isOpened = false;
                    // In delete mode 1 a pull resets Logic and the input instead of evaluating
                    // again.
                    if (mLogic.getDeleteMode() == 1) {
                        mLogic.onClear();
                        mCalc.mInputHolder.clear();
                    } else {
                        mLogic.evaluateAndShowResult(mCalc.mInputHolder.getInput(), false);
                    }
                }
            }

            @Override
            public void onMenuStartClosing() {
                isOpened = true;
            }
        });
    }

    /**
     * Every click vibrates first; fixed ids are handled directly, and any other button is
     * dispatched by its view type.
     */
    @Override
    public void onClick(View view) {
        Config.vibrate(mCalc);
        int id = view.getId();
        switch (id) {
            case R.id.percent:
                insert("%");
                break;
            case R.id.del:
                mCalc.mInputHolder.delete();
                // Re-evaluates live after a delete so the preview matches the shortened input.
                mLogic.evaluateAndShowResult(mCalc.mInputHolder.getInput(), true);
                break;
            case R.id.setting:
                mCalc.startActivity(new Intent(mCalc, SettingActivity.class));
                break;
            case R.id.clear:
                // Resets both Logic's state and the input buffer; the two are cleared separately
                // and must stay in step.
                mLogic.onClear();
                mCalc.mInputHolder.clear();
                break;
            case R.id.equal:
                mLogic.evaluateAndShowResult(mCalc.mInputHolder.getInput(), false);
                break;
            default:
                // Buttons without a fixed id: setting buttons open settings, custom keys insert or
                // edit their stored input, and plain color buttons insert their label text.
                if (view instanceof SettingButton) {
                    mCalc.startActivity(new Intent(mCalc, SettingActivity.class));
                } else if (view instanceof ColorButton) {
                    if (view instanceof CustomizableColorButton) {
                        final CustomizableColorButton btn = ((CustomizableColorButton) view);
                        final RawInput value = btn.getValue();
                        // While the custom page is in edit mode, a tap edits the key layout
                        // instead of entering input.
                        if (mCalc.mCustomPage.isEditing()) {
                            final int index = btn.getIndexInGrid();
                            // The positions 0, 1 and 2 in onItemClick follow the order of these
                            // addAction calls.
                            if (value instanceof RawInput.EmptyInput) {
                                // An empty slot offers three ways to fill it; the picked position
                                // decides which editor opens, and the slot index is passed so the
                                // result can target this slot.
                                ActionPopup p = new ActionPopup(mCalc);
                                p.addAction(R.string.operator, -1);
                                p.addAction(R.string.constant, -1);
                                p.addAction(R.string.auto, -1);
                                p.setOnActionItemClickListener(new ActionPopup.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        switch (pos) {
                                            case 0:
                                                OperatorChooserActivity.start(mCalc, index, Calculator.REQUEST_NEW_INPUT);
                                                break;
                                            case 1:
                                                MacroEditorActivity.start(mCalc, index, Calculator.REQUEST_NEW_INPUT);
                                                break;
                                            case 2:
                                                AlertDialog.Builder builder = new AlertDialog.Builder(mCalc);
                                                builder.setTitle(R.string.auto);
                                                builder.setMessage(R.string.reset_custom_confirm);
                                                builder.setNegativeButton(android.R.string.no, null);
                                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Refills the custom keys automatically for the
                                                        // current display mode, then reloads the page so it
                                                        // shows the new keys.
                                                        CalcDb.getInstance(mCalc).autoSet(Config.getDisplayMode(mCalc));
                                                        mCalc.mCustomPage.loadKeys();
                                                        mCalc.mCustomPage.swag();
                                                    }
                                                });
                                                builder.show();
                                                break;
                                        }
                                    }
                                });
                                p.show(view);

                                // Leaves the outer switch, so tapping an empty slot never falls
                                // through to removal.
                                break;
                            }

                            // The value was captured before removal so undo can put the same input
                            // back at the same index.
                            mCalc.mCustomPage.remove(index);
                            // Tapping a filled key in edit mode removes it at once; the undo bar
                            // puts the captured value back at the same index.
                            mCalc.mUndoController.showUndoBar(mCalc.getString(R.string.key_removed_msg),
                                    new UndoBarController.UndoListener() {
                                        @Override
                                        public void onUndo() {
                                            mCalc.mCustomPage.add(index, value);
                                        }
                                    }, null);
                        } else {
                            // In delete mode 1 a custom key starts a fresh input rather than
                            // appending, and leaves delete mode.
                            if (mLogic.getDeleteMode() == 1) {
                                mCalc.mInputHolder.clear();
                                mLogic.setDeleteMode(0);
                            }
                            // The key's stored input is wrapped as a single masked entry before
                            // insertion.
                            mCalc.mInputHolder.insert(new MaskedNumberInput(value));
                            mLogic.evaluateAndShowResult(mCalc.mInputHolder.getInput(), true);
                            returnToBasicPane();
                        }
                    } else {
                        insert(((ColorButton) view).getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * Goes back to the first page after an input so entry continues on the basic keys; mPager is
     * null-checked because it may be absent.
     */
    private void returnToBasicPane() {
        if (mCalc.mPager != null && mCalc.mPager.getCurrentItem() != 0) {
            mCalc.mPager.setCurrentItem(0);
        }
    }

    /**
     * Appends text to the input and shows a live preview. In delete mode 1 a number starts fresh:
     * "7" clears the input first, while "+" or "%" is appended to the existing input.
     */
    private void insert(String delta) {
        boolean isNumber = TextUtils.isDigitsOnly(delta) || ".".equals(delta) || ",".equals(delta);
        if (mLogic.getDeleteMode() == 1 && isNumber) {
            mCalc.mInputHolder.clear();
        }

        // Delete mode is reset on every insert, whether or not the input was cleared.
        mLogic.setDeleteMode(0);
        mCalc.mInputHolder.insert(delta);
        mLogic.evaluateAndShowResult(mCalc.mInputHolder.getInput(), true);
        returnToBasicPane();
    }

    /**
     * The top drawer fades its clear-all button with the slide offset: at 0.5 it shows at half
     * alpha, and at 0 it is hidden.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        switch (VerticalDrawerLayout.getDrawerViewGravity(drawerView)) {
            case Gravity.TOP:
                View clearAllBtn = mCalc.mHistoryController.mClearAllBtn;
                if (slideOffset > 0) {
                    clearAllBtn.setVisibility(View.VISIBLE);
                    clearAllBtn.setAlpha(slideOffset);
                } else {
                    clearAllBtn.setVisibility(View.GONE);
                }
                break;
            case Gravity.BOTTOM:
                break;
        }
    }

    @Override
    public void onDrawerStateChanged(int s) {
    }

    /**
     * Makes sure ads are set up only once, the first time a non-bottom drawer opens.
     */
    boolean adLoaded = false;

    /**
     * Opening the bottom drawer enters custom-key editing: it locks the pager, locks the simple
     * page and dims it to 40% over 250 ms. Any other drawer locks the display's drag instead.
     */
    @Override
    public void onDrawerOpened(View v) {
        if (VerticalDrawerLayout.getDrawerViewGravity(v) == Gravity.BOTTOM) {
            if (mCalc.mPager != null) {
                mCalc.mPager.setLock(true);
            }
            mCalc.mCustomPage.startEdit();
            mCalc.mSimplePage.lockView(true);
            mCalc.mSimplePage.animate().alpha(0.4f).setDuration(250).start();
        } else {
            ((DisplayContainer) mCalc.findViewById(R.id.layout_display)).lockDrag(true);
            if (!adLoaded) {
                adLoaded = true;
                AdHelper.setupAds(mCalc, (FrameLayout) mCalc.findViewById(R.id.layout_ad_container));
            }
        }
    }

    /**
     * Undoes exactly what onDrawerOpened did for the same drawer, so the two must change together.
     */
    @Override
    public void onDrawerClosed(View v) {
        if (VerticalDrawerLayout.getDrawerViewGravity(v) == Gravity.BOTTOM) {
            if (mCalc.mPager != null) {
                mCalc.mPager.setLock(false);
            }
            mCalc.mCustomPage.endEdit();
            mCalc.mSimplePage.lockView(false);
            mCalc.mSimplePage.animate().alpha(1.0f).setDuration(250).start();
        } else {
            ((DisplayContainer) mCalc.findViewById(R.id.layout_display)).lockDrag(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page 0 keeps the bottom drawer locked shut and allows pulling; page 1 unlocks the drawer for
     * editing and blocks pulling. Pull is toggled only if the setting enabled it, so a disabled
     * setting keeps pull off on both pages.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                mCalc.mDragRoot.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.BOTTOM);
                if (mPullEnabled)
                    mCalc.mPullView.enablePull(true);
                break;
            case 1:
                mCalc.mDragRoot.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.BOTTOM);
                if (mPullEnabled)
                    mCalc.mPullView.enablePull(false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
