/*
 * Robolectric tests that drive the premium, feedback, crash report and full-screen ad screens.
 * They check the intents, toasts, dialogs and finishing state that each screen produces. Every
 * test follows one user path through the AppTest helpers start, press, started and idle: a screen
 * is started, a control is pressed, and the intent it sends is fed to the next screen. The premium
 * test depends on the static BillingHelper.awesomeForTest flag. The crash test uses whatever
 * default uncaught exception handler is installed when it runs.
 */
package com.selvetor.athenagcl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.selvetor.athenagcl.activity.Calculator;
import com.selvetor.athenagcl.activity.ExceptionActivity;
import com.selvetor.athenagcl.activity.FeedbackActivity;
import com.selvetor.athenagcl.activity.FullScreenAdsActivity;
import com.selvetor.athenagcl.activity.PremiumActivity;
import com.selvetor.athenagcl.activity.SettingActivity;
import com.selvetor.athenagcl.dialog.QuickTipDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The premium, feedback, crash report and interstitial screens (J21-J24). */
public class ScreensJobsTest extends AppTest {

    /** Clicks the PREF_PREMIUM row of the SETTINGS page; false when there is none. */
    private static boolean clickPremium(SettingActivity settings) {
        // The preference list sits inside the settings layout, so the lookup goes through
        // layout_settings first; every adapter item is cast to Preference, so a row of any other
        // type would throw ClassCastException.
        ListView list = settings.findViewById(R.id.layout_settings).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("PREF_PREMIUM".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // No row view is passed, only the position and its item id; idle() then lets
                // posted work, such as starting the next screen, run before the caller looks.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return true;
            }
        }
        // j21 relies on this false to show that the row disappears once the user is paid.
        return false;
    }

    private static void assertStarts(Class<?> cls, Intent intent) {
        // getComponent() is null for an implicit intent, so this only works for intents that name
        // a class.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Walks the premium path. The settings row opens PremiumActivity, and because the
     * BillingHelper stub never connects, Go Pro shows the store-connection error toast and the
     * user stays unpaid. Once the flag is set, the result delivered with request code 9001 is
     * expected to lead to the calculator, and a new settings screen has no premium row.
     */
    @Test
    public void j21PremiumAnswersUnpaidUntilATestSetsIt() {
        SettingActivity settings = start(SettingActivity.class);
        assertTrue(clickPremium(settings));
        Intent intent = started(settings);
        assertStarts(PremiumActivity.class, intent);
        PremiumActivity premium = start(PremiumActivity.class, intent);
        press(premium, R.id.btn_go_pro);
        assertEquals(premium.getString(R.string.err_play_store_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingHelper.isAwesome(premium));
        // Both isAwesome and processPurchaseResult of the stub return this flag, so from here on
        // every caller sees a paid user.
        BillingHelper.awesomeForTest = true;
        shadowOf(premium).callOnActivityResult(9001, Activity.RESULT_OK, new Intent());
        assertStarts(Calculator.class, started(premium));
        assertFalse(clickPremium(start(SettingActivity.class)));
    }

    /** A fresh feedback sheet: taps a feeling then one of its follow-ups; the sheet closes. */
    private static Intent follow(int feeling, int button) {
        FeedbackActivity sheet = start(FeedbackActivity.class);
        press(sheet, feeling, button);
        // Every follow-up used with this helper is expected to close the sheet; the user-guide
        // button is tested separately because it keeps the sheet open.
        assertTrue(sheet.isFinishing());
        // The caller checks the returned intent's action, data and extras.
        return started(sheet);
    }

    /**
     * Checks both ways into the feedback sheet and each branch inside it. With the launch count at
     * 15, a start carrying EXTRA_INNER_START opens nothing and a plain start opens the sheet. The
     * count then ends at 16, so exactly one of the two starts was counted.
     */
    @Test
    public void j22FeedbackFromAboutOrFifteenthLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = start(SettingActivity.class);
        press(settings, R.id.btn_feedback);
        assertStarts(FeedbackActivity.class, started(settings));
        Config.setLaunchCount(app, 15);
        Calculator inner = start(Calculator.class, new Intent(app, Calculator.class)
                .putExtra(Calculator.EXTRA_INNER_START, true));
        assertNull(started(inner));
        assertStarts(FeedbackActivity.class, started(start(Calculator.class)));
        assertEquals(16, Config.getLaunchCount(app));

        // Picking the confused feeling hides the feeling row and shows only the confused branch,
        // whose text view holds feedback_confuse_msg.
        FeedbackActivity sheet = start(FeedbackActivity.class);
        press(sheet, R.id.btn_fb_confuse);
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_fb_feeling).getVisibility());
        assertTrue(visible(sheet.findViewById(R.id.layout_fb_confuse)));
        assertFalse(visible(sheet.findViewById(R.id.layout_fb_happy)));
        assertEquals(sheet.getString(R.string.feedback_confuse_msg),
                ((TextView) sheet.findViewById(R.id.text_fb_boring_text)).getText().toString());
        // The user guide opens a QuickTipDialog over the sheet instead of leaving it, which is why
        // the sheet must not be finishing.
        press(sheet, R.id.btn_fb_user_guide);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuickTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sheet.isFinishing());

        // Each follow() builds a fresh sheet, so the branches share no state. Rating opens the
        // store page for this package, telling a friend sends text ending in the share link,
        // community opens Config.COMMUNITY, and contacting mails Config.CONTACT with the unhappy
        // subject.
        Intent rate = follow(R.id.btn_fb_happy, R.id.btn_fb_rate);
        assertEquals("market://details?id=com.selvetor.athenagcl", rate.getDataString());
        Intent share = follow(R.id.btn_fb_happy, R.id.btn_fb_tell_friend);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://links.example/calc"));
        assertEquals(Config.COMMUNITY, follow(R.id.btn_fb_confuse, R.id.btn_fb_community).getDataString());
        Intent mail = follow(R.id.btn_fb_unhappy, R.id.btn_fb_contact_unhappy);
        assertArrayEquals(new String[]{Config.CONTACT}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.contact_subject_unhappy), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Throws through the default handler as if the exception were uncaught. Robolectric's
     * ShadowProcess only records the kill, so the test keeps running, and the report intent is
     * read from the application rather than from an activity.
     */
    @Test
    public void j23UncaughtExceptionOpensReportThatMailsTheTrace() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertStarts(ExceptionActivity.class, crash);
        ExceptionActivity screen = start(ExceptionActivity.class, crash);
        // The guide button neither leaves the report screen nor closes it.
        press(screen, R.id.btn_guide);
        assertNull(started(screen));
        assertFalse(screen.isFinishing());
        press(screen, R.id.btn_report);
        Intent mail = started(screen);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject is built from the bracketed name and version, then "Report - " and the
        // exception's simple class name.
        assertEquals("[Calculator 1.0] Report - IllegalStateException", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The exception was built inside this test method, so its stack trace holds a frame of
        // this class; passing text as the message shows the whole body when a part is missing.
        assertTrue(text, text.contains("Model: " + Build.MODEL) && text.contains("Package: com.selvetor.athenagcl")
                && text.contains("IllegalStateException: boom") && text.contains("at " + getClass().getName()));
        // Sending the report closes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * With the InterstitialAd stub, every load reports NO_FILL on the main looper, so the screen
     * is expected to finish right after start without opening anything.
     */
    @Test
    public void j24InterstitialClosesWhenNoAdComes() {
        FullScreenAdsActivity ads = start(FullScreenAdsActivity.class);
        assertTrue(ads.isFinishing());
        assertNull(started(ads));
    }
}
