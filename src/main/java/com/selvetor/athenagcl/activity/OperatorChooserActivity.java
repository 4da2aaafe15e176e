/*
 * Shows a grid of 31 operator buttons and returns the operator the user picks to the activity that
 * launched it, together with the grid slot that asked for it. start() puts the slot index into the
 * launch intent, onCreate() binds each button to an operator and reads that index back, and
 * onClick() packs the chosen operator plus the same index into the result and closes the screen.
 */
package com.selvetor.athenagcl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.model.input.RawInput;
import com.selvetor.athenagcl.utils.AdHelper;
import com.selvetor.athenagcl.utils.AppAnalytics;
import com.selvetor.athenagcl.view.CustomizableColorButton;

public class OperatorChooserActivity extends DragToEndActivity implements View.OnClickListener {

    /**
     * Launches for a result, so the caller gets the choice back in onActivityResult under
     * requestCode; gridIndex is carried through untouched so the caller can tell which slot to
     * fill.
     */
    public static void start(Activity caller, int gridIndex, int requestCode) {
        caller.startActivityForResult(
                new Intent(caller, OperatorChooserActivity.class).putExtra(Calculator.EXTRA_GRID_INDEX, gridIndex),
                requestCode);
    }

    private CustomizableColorButton[] mButtons;
    private int mRequestIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_operator);

        // Button ids and the operators below are matched by position: ids[i] gets ops[i], so
        // reordering one array without the other changes which operator each button yields.
        int[] ids = new int[]{
                R.id.custom_1, R.id.custom_2, R.id.custom_3, R.id.custom_4,
                R.id.custom_5, R.id.custom_6, R.id.custom_7, R.id.custom_8,
                R.id.custom_9, R.id.custom_10, R.id.custom_11, R.id.custom_12,
                R.id.custom_13, R.id.custom_14, R.id.custom_15, R.id.custom_16,
                R.id.custom_17, R.id.custom_18, R.id.custom_19, R.id.custom_20,
                R.id.custom_21, R.id.custom_22, R.id.custom_23, R.id.custom_24,
                R.id.custom_25, R.id.custom_26, R.id.custom_27, R.id.custom_28,
                R.id.custom_29, R.id.custom_30, R.id.custom_31};

        mButtons = new CustomizableColorButton[31];

        RawInput[] ops = new RawInput[]{RawInput.OPERATORS.SIN, RawInput.OPERATORS.COS, RawInput.OPERATORS.TAN, RawInput.OPERATORS.EXP, RawInput.OPERATORS.ASIN, RawInput.OPERATORS.ACOS, RawInput.OPERATORS.ATAN, RawInput.OPERATORS.ABS, RawInput.OPERATORS.SINH
        , RawInput.OPERATORS.COSH, RawInput.OPERATORS.TANH, RawInput.OPERATORS.FLOOR, RawInput.OPERATORS.ASINH, RawInput.OPERATORS.ACOSH, RawInput.OPERATORS.ATANH, RawInput.OPERATORS.CEIL, RawInput.OPERATORS.CSC, RawInput.OPERATORS.SEC, RawInput.OPERATORS.COT
        , RawInput.OPERATORS.MOD, RawInput.OPERATORS.POWER, RawInput.OPERATORS.POWER2, RawInput.OPERATORS.POWER3, RawInput.OPERATORS.POWERMINUS1, RawInput.OPERATORS.LOG, RawInput.OPERATORS.LN, RawInput.OPERATORS.LOG2, RawInput.OPERATORS.FACTORIAL, RawInput.OPERATORS.SQRT,
                RawInput.OPERATORS.CBRT, RawInput.OPERATORS.DIV, RawInput.OPERATORS.ROOT};


        // The loop runs over ids.length (31), the same size as mButtons, so every button gets a
        // value and a listener.
        for (int i = 0; i < ids.length; i++) {
            mButtons[i] = (CustomizableColorButton) findViewById(ids[i]);
            mButtons[i].setValue(ops[i]);
            mButtons[i].setOnClickListener(this);
        }

        // Defaults to -1 when the extra is missing, for example if the activity is started without
        // start(); that -1 is then passed back unchanged.
        mRequestIndex = getIntent().getIntExtra(Calculator.EXTRA_GRID_INDEX, -1);

        AdHelper.setupAds(this, (FrameLayout) findViewById(R.id.layout_ad_container));
    }

    @Override
    public void onClick(View v) {
        Config.vibrate(this);
        AppAnalytics.sendAnalytics(this, "USAGE", "Add new operator");

        // The operator comes from the clicked button itself, so the single listener serves all 31
        // buttons without a switch.
        RawInput input = ((CustomizableColorButton) v).getValue();

        // setResult must come before finish() for the caller to receive this intent; a missing
        // grid index goes back as -1.
        setResult(RESULT_OK, RawInput.saveTo(input, new Intent())
                .putExtra(Calculator.EXTRA_GRID_INDEX, mRequestIndex));
        finish();
    }
}
