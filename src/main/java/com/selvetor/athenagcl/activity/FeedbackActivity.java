/*
 * Slide-up feedback sheet. The first row asks how the user feels; picking a feeling hides that
 * row, shows a matching follow-up row and changes the message. Follow-up buttons rate in the
 * store, share the app, show the quick-tip guide, open the community page or compose mail with a
 * feeling-specific subject. Every external action finishes this sheet before launching, and finish
 * always plays the slide-down exit.
 */
package com.selvetor.athenagcl.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvetor.athenagcl.Config;
import com.selvetor.athenagcl.R;
import com.selvetor.athenagcl.dialog.QuickTipDialog;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    /**
     * Message text that changes to match the chosen feeling.
     */
    TextView mBoringText;

    /**
     * Slides the sheet up on entry; the matching exit is in finish.
     */
    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, FeedbackActivity.class));
        caller.overridePendingTransition(R.anim.anim_show_slide_up, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window uses it.
        setTheme(R.style.ThemeFeedbackActivity);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Tapping the empty area around the sheet dismisses it.
        findViewById(R.id.layout_hollow_space).setOnClickListener(this);

        findViewById(R.id.btn_fb_happy).setOnClickListener(this);
        findViewById(R.id.btn_fb_confuse).setOnClickListener(this);
        findViewById(R.id.btn_fb_unhappy).setOnClickListener(this);

        findViewById(R.id.btn_fb_rate).setOnClickListener(this);
        findViewById(R.id.btn_fb_tell_friend).setOnClickListener(this);

        findViewById(R.id.btn_fb_contact_happy).setOnClickListener(this);
        findViewById(R.id.btn_fb_user_guide).setOnClickListener(this);
        findViewById(R.id.btn_fb_community).setOnClickListener(this);

        findViewById(R.id.btn_fb_contact_confuse).setOnClickListener(this);
        findViewById(R.id.btn_fb_contact_unhappy).setOnClickListener(this);
        findViewById(R.id.btn_fb_suggestion).setOnClickListener(this);

        mBoringText = (TextView) findViewById(R.id.text_fb_boring_text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_hollow_space:
                finish();
                break;
            // First Row: Feeling Report
            case R.id.btn_fb_happy:
                // Each feeling button swaps the feeling row for its own follow-up row; the row is
                // not shown again while the activity stays open.
                mBoringText.setText(R.string.feedback_happy_msg);
                findViewById(R.id.layout_fb_feeling).setVisibility(View.GONE);
                findViewById(R.id.layout_fb_happy).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_fb_confuse:
                mBoringText.setText(R.string.feedback_confuse_msg);
                findViewById(R.id.layout_fb_feeling).setVisibility(View.GONE);
                findViewById(R.id.layout_fb_confuse).setVisibility(View.VISIBLE);
                break;
            case R.id.btn_fb_unhappy:
                mBoringText.setText(R.string.feedback_unhappy_msg);
                findViewById(R.id.layout_fb_feeling).setVisibility(View.GONE);
                findViewById(R.id.layout_fb_unhappy).setVisibility(View.VISIBLE);
                break;

            // Learn more
            case R.id.btn_fb_rate:
                // Opens the store page for this package; a missing store app is caught and
                // ignored, after the sheet has already closed.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                finish();
                try {
                    startActivity(rateIntent);
                } catch (Throwable e) {
                }
                break;
            case R.id.btn_fb_tell_friend:
                String text = getString(R.string.share_app_msg);
                // Swaps one address in the share message for another before it is sent.
                text = text.replace("http://links.example/original", "http://links.example/calc");

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                finish();
                startActivity(sendIntent);
                break;
            case R.id.btn_fb_user_guide:
                // The guide opens as a dialog over the sheet, which stays open.
                new QuickTipDialog(this).show();
                break;
            case R.id.btn_fb_community:
                Intent communityIntent = new Intent(Intent.ACTION_VIEW);
                communityIntent.setData(Uri.parse(Config.COMMUNITY));
                finish();
                startActivity(communityIntent);
                break;
            // Contact
            case R.id.btn_fb_contact_confuse:
            case R.id.btn_fb_contact_unhappy:
            case R.id.btn_fb_contact_happy:
            case R.id.btn_fb_suggestion:
                // Contact buttons differ only in subject: confused and unhappy have their own, and
                // happy and suggestion share one.
                String subject = "";
                switch (view.getId()) {
                    case R.id.btn_fb_contact_confuse:
                        subject = getString(R.string.contact_subject_confuse);
                        break;
                    case R.id.btn_fb_contact_unhappy:
                        subject = getString(R.string.contact_subject_unhappy);
                        break;
                    case R.id.btn_fb_contact_happy:
                    case R.id.btn_fb_suggestion:
                        subject = getString(R.string.contact_subject_happy);
                        break;
                }
                Intent mailIntent = new Intent(Intent.ACTION_SEND);
                mailIntent.setType("plain/text");
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Config.CONTACT});
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                // The mail intent carries a recipient and subject but no body text.
                mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(mailIntent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so the back key also plays the slide-down animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen below; this sheet slides down.
        overridePendingTransition(0, R.anim.anim_hide_slide_down);
    }
}
