/*
 * Shows the quick-tips screen as a full-window dialog on a transparent background. It closes on an
 * outside touch or when either of its two buttons is clicked.
 */
package com.selvetor.athenagcl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selvetor.athenagcl.R;

public class QuickTipDialog extends Dialog implements View.OnClickListener {

    public QuickTipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.screen_quick_tips);
        // Makes the window fill the screen in both directions instead of taking the default dialog
        // size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_more_tips).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered buttons dismiss the dialog, whichever one was clicked.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_more_tips:
                break;
        }
    }
}
