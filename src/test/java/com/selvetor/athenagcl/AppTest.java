package com.selvetor.athenagcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.selvetor.athenagcl.activity.Calculator;
import com.selvetor.athenagcl.db.CalcDb;
import com.selvetor.athenagcl.view.CalculatorDisplay;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Shared set-up of the app's tests: each test starts with a new database and an unpaid user, and
 * drives the app through its views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() throws Exception {
        // CalcDb keeps its handle in a static, which outlives Robolectric's per-test application.
        Field instance = CalcDb.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingHelper.awesomeForTest = false;
    }

    /** Starts the calculator as the launcher does, after its first launch (no tips dialog). */
    protected static Calculator launch() {
        Config.setLaunchCount(RuntimeEnvironment.getApplication(), 1);
        return start(Calculator.class);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks each view in turn, as a user taps it. */
    protected static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    /** The text the result display shows now. */
    protected static String shown(Activity activity) {
        CalculatorDisplay display = activity.findViewById(R.id.display);
        return ((TextView) display.getCurrentView()).getText().toString();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static boolean visible(View view) {
        return view != null && view.isShown();
    }
}
