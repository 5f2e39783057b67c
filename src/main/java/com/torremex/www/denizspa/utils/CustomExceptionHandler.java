/*
 * Replaces the default crash behaviour with a restart. The stack trace and a class name go as
 * extras to the Splash screen, and then the process is killed.
 */
package com.torremex.www.denizspa.utils;

import android.content.Context;
import android.content.Intent;

import com.torremex.www.denizspa.Splash;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CustomExceptionHandler  implements Thread.UncaughtExceptionHandler{
    private final Context myContext;
    private final Class<?> myActivityClass;
    private String className="";

    public CustomExceptionHandler(Context context, Class<?> activityClass,String className) {
        myContext = context;
        myActivityClass = activityClass;
        this.className =className;
    }

    /**
     * Writes the full stack trace into a string before starting Splash, so the trace can travel in
     * the intent.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        final Writer stackTrace = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stackTrace);
        exception.printStackTrace(printWriter);

        Intent intent = new Intent(myContext, Splash.class);
        intent.putExtra("StackTrace",stackTrace.toString()+" ");
        // A space is appended to each extra, so neither value is ever empty.
        intent.putExtra("ClassName",className+" ");
        // NEW_TASK as well, since several screens hand in the application context, from which
        // Android starts no activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(intent);

        // The process is killed right after startActivity, leaving the new Splash activity to run
        // in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
