/*
 * Base for the app's activities: on create it picks an opening transition from an intent flag and
 * applies the saved locale, and on start and stop it reports to AppAnalytics.
 */
package com.selvetor.athenagcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.utils.AppAnalytics;
import com.selvetor.athenagcl.utils.LocaleUtil;

@SuppressLint("Registered")
class BaseActivity extends Activity {
    public static final String NO_OVERDRIVE_ANIMATION = "NO_OVERDRIVE_ANIMATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the NO_OVERDRIVE_ANIMATION extra the screen slides up; with it, a fade is used,
        // as requested by Calculator.animateReturnToMain.
        if (!getIntent().getBooleanExtra(NO_OVERDRIVE_ANIMATION, false)) {
            overridePendingTransition(R.anim.anim_show_slide_up, 0);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // The locale is applied before super.onCreate, ahead of the base activity setup.
        LocaleUtil.setLocale(this);
        super.onCreate(savedInstanceState);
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
}
