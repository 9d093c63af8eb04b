package com.torremex.www.wish.utils;

import android.app.Activity;
import android.content.Intent;

import com.torremex.www.wish.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed as the default uncaught-exception handler by each screen. A crash restarts the app at
 * Splash with the extras "ClassName" (the label the screen passed) and "StackTrace", and Splash
 * sends them to the server as a crash report.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final String label;

    /**
     * The report names the screen by label alone, so screenClass is not kept.
     */
    public CrashHandler(Activity activity, Class<?> screenClass, String label) {
        this.activity = activity;
        this.label = label;
    }

    /**
     * Splash starts on a fresh task and the crashed screen is finished. The process is left
     * running.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        Intent intent = new Intent(activity, Splash.class);
        intent.putExtra("ClassName", label);
        intent.putExtra("StackTrace", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
