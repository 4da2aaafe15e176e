/*
 * Sells the premium upgrade through BillingHelper. onCreate() connects the helper, a button click
 * starts the purchase only while connected, and onActivityResult() checks the purchase result and,
 * on success, sends the user back to the main calculator. onDestroy() releases the helper only if
 * it is still connected.
 */
package com.selvetor.athenagcl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.utils.AppAnalytics;
import com.selvetor.athenagcl.utils.LocaleUtil;

public class PremiumActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for the purchase flow; onActivityResult ignores any result that does not carry
     * it.
     */
    private static final int REQUEST_AWESOME = 9001;

    private BillingHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so the locale it sets is in place
        // before the layout is inflated.
        LocaleUtil.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro);

        findViewById(R.id.btn_go_pro).setOnClickListener(this);

        mHelper = new BillingHelper(this);
        mHelper.connect();
    }

    @Override
    protected void onDestroy() {
        if (mHelper.isConnected()) {
            mHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppAnalytics.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppAnalytics.stop(this);
    }

    @Override
    public void onClick(View v) {
        // Without a live billing connection no purchase is attempted; the user gets a toast
        // instead.
        if (mHelper.isConnected()) {
            AppAnalytics.sendAnalytics(this, "PREMIUM", "Click purchase");

            mHelper.buy(BillingHelper.PREMIUM_SKU, this, REQUEST_AWESOME);
        } else {
            Toast.makeText(PremiumActivity.this, R.string.err_play_store_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AWESOME) {
            // Any result other than RESULT_OK, or a purchase the helper rejects, leaves the user
            // on this screen with nothing logged.
            if (resultCode == RESULT_OK) {
                if (mHelper.processPurchaseResult(data)) {
                    AppAnalytics.sendAnalytics(this, "PREMIUM", "Purchased successfully");

                    Calculator.animateReturnToMain(this);
                }
            }
        }
    }
}
