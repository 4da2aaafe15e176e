/*
 * Gives the app's Robolectric tests a common base. A @Before step clears the static database
 * handle and the billing flag. Static helpers start activities, press views, drag across them,
 * read the display and look up started intents. Each helper that acts on the UI runs the main
 * looper afterwards, so any work it posted is done before the test checks anything.
 */
package com.selvetor.athenagcl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import java.time.Duration;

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
        // Cleared before every test, so a test that sets BillingHelper.awesomeForTest cannot carry
        // it into the next one.
        BillingHelper.awesomeForTest = false;
    }

    /** Starts the calculator as the launcher does, after its first launch (no tips dialog). */
    protected static Calculator launch() {
        // Written before the activity is built, so the launch count is in place when Calculator is
        // created.
        Config.setLaunchCount(RuntimeEnvironment.getApplication(), 1);
        return start(Calculator.class);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and idle then runs
        // what those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks each view in turn, as a user taps it. */
    protected static void press(Activity activity, int... ids) {
        for (int id : ids) {
            // performClick calls the listener at once, and idle runs what it posted before the
            // next id is pressed.
            activity.findViewById(id).performClick();
            idle();
        }
    }

    /**
     * The text the result display shows now. Robolectric's ViewAnimator shadow counts the shown
     * child on its own, so the child that CalculatorDisplay.setText fills is getNextView's.
     */
    protected static String shown(Activity activity) {
        CalculatorDisplay display = activity.findViewById(R.id.display);
        return ((TextView) display.getNextView()).getText().toString();
    }

    protected static void idle() {
        // Runs only tasks that are already due. Delayed tasks wait for settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for ms milliseconds, so animations and settles end. */
    protected static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags a finger across the view from (x0, y0) to (x1, y1) in steps, releases, and settles. */
    protected static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a tenth further along and 10 ms later: a drag from y 0 to 500
            // reports 50, 100 and so on up to 500.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        // Leaves time for settles such as VerticalDrawerLayout's 300 ms one to finish.
        settle(1500);
    }

    /** The activity the given one started last, or null. */
    protected static Intent started(Activity activity) {
        // Returns an Intent, not an activity. Robolectric takes it off its record, so asking again
        // does not return it a second time.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static boolean visible(View view) {
        // isShown also needs every ancestor visible and the view attached. The null check covers
        // an id that is missing from the layout.
        return view != null && view.isShown();
    }
}
