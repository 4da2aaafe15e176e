/*
 * Error screen that receives a throwable's class name and stack trace through intent extras. The
 * static launcher serializes the throwable. The report button then builds a subject from the app
 * name, version and exception name, and a body from device and app details plus the trace. It
 * passes both to an email send chooser and closes.
 */
package com.selvetor.athenagcl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.selvetor.athenagcl.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionActivity extends Activity implements View.OnClickListener {
    public static final String EXCEPTION = "EXCEPTION";
    public static final String STACKTRACE = "STACKTRACE";

    private String mExceptionName;
    private String mStackTrace;

    public static void startActivity(Context caller, Throwable exception) {
        startActivity(caller, exception, false);
    }

    /**
     * Prints the stack trace into a string so it can travel as an intent extra. NEW_TASK lets
     * callers that are not activities start this screen.
     */
    public static void startActivity(Context caller, Throwable exception, boolean quitApp) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);
        Intent intent = new Intent(caller, ExceptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXCEPTION, exception.getClass().getSimpleName());
        intent.putExtra(STACKTRACE, result.toString());

        caller.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exception);

        // Load Data from Extra
        Intent intent = getIntent();
        // Both extras come from startActivity; they are null if this activity is started another
        // way.
        mExceptionName = intent.getStringExtra(EXCEPTION);
        mStackTrace = intent.getStringExtra(STACKTRACE);

        // Initialize all views and listener.
        findViewById(R.id.btn_report).setOnClickListener(this);
        findViewById(R.id.btn_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the report button has an action here; it sends the report and then closes this
        // screen.
        switch (view.getId()) {
            case R.id.btn_report:
                startEmailIntent(this, "contact@mail.example", buildTitle(mExceptionName),
                        buildReport(mStackTrace));
                finish();
                break;
        }
    }

    private String buildReport(String stackTrace) {
        // Body layout: device info, then app info, then the stack trace under a separate heading.
        return String.format("INFORMATION:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s", getDeviceInfo(), getAppInfo(this), stackTrace);
    }

    private String buildTitle(String exceptionName) {
        String appName = getString(R.string.app_name);
        String versionName = getAppVersionName(getPackageName(), this);
        // Gives a subject such as "[<app name> <version>] Report - NullPointerException".
        return String.format("[%s %s] Report - %s", appName, versionName, exceptionName);
    }

    /**
     * Return a string that includes device information
     */
    public static String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("Manufactor: ").append(android.os.Build.MANUFACTURER).append("\n");
        builder.append("Model: ").append(android.os.Build.MODEL).append("\n");
        // Each value is on its own line, with no trailing newline, so callers control spacing.
        builder.append("Android version: ").append(android.os.Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * Return a string that includes app information
     */
    public static String getAppInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("Application: ").append(context.getString(R.string.app_name));
        final String versionName = getAppVersionName(context.getPackageName(), context);
        builder.append(" ").append(versionName).append("\n");
        builder.append("Package: ").append(context.getPackageName());
        return builder.toString();
    }

    /**
     * Returns the version name of the context's package, or an empty string if it can't be read.
     */
    public static String getAppVersionName(String pkg, Context context) {
        // Stays empty if the package lookup throws, so the title and app info still build.
        String appVersion = "";

        try {
            // Looks up the context's own package with no extra flags and reads only its version
            // name.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
        }

        return appVersion;
    }

    /**
     * Open email chooser, let user select which client to send email to
     */
    public static void startEmailIntent(Context context, String contact, String subject, String content) {
        // Any failure to start a mail client is only printed, so reporting an error can't crash
        // the app again.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);

            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
