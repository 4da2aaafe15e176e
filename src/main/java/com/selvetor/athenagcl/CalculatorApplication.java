/*
 * Runs once when the process starts, before any activity, and replaces the default
 * uncaught-exception handler for every thread of the app.
 */
package com.selvetor.athenagcl;

import android.app.Application;

import com.selvetor.athenagcl.activity.ExceptionActivity;

/**
 * Installs the crash handler: an uncaught exception opens the crash report screen and ends the
 * process.
 */
public class CalculatorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ExceptionActivity.startActivity(CalculatorApplication.this, ex, true);
                // The previous handler is never called; the process ends here, just after the
                // report screen is asked to start.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
