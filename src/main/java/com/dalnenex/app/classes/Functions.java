/*
 * Provides the app's logging helpers. logE writes to logcat and also appends a timestamped line to
 * a per-day file, logD writes to logcat only, and l logs an error under a fixed tag. getLineNumber
 * walks the current stack to find the caller's line for message prefixes.
 * isMediaAvailableAndAccessible reports whether external storage is mounted.
 */
package com.dalnenex.app.classes;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Functions {

    /**
     * Logs an error line and appends it to DestinyLogs/ in the app's external files,
     * the folder LoginActivity clears. Context and message may be null.
     */
    public void logE(Context ctx, String tag, String msg) {
        // String.valueOf turns a null tag or message into the text "null" before it reaches Log.
        Log.e(String.valueOf(tag), String.valueOf(msg));
        appendToFile(ctx, tag, msg);
    }

    public void logD(Context ctx, String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public void l(Context ctx, String msg) {
        logE(ctx, "Destiny", msg);
    }

    public boolean isMediaAvailableAndAccessible() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The caller's source line, as a prefix for messages. */
    public static String getLineNumber() {
        // The first frames belong to the VM, Thread.getStackTrace and this class. Native frames
        // have a line below 1, and the class checks skip the rest, so the first remaining frame is
        // the caller. The result is a prefix such as "42: ".
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getLineNumber() > 0 && !e.getClassName().equals(Functions.class.getName())
                    && !e.getClassName().equals(Thread.class.getName())) {
                return e.getLineNumber() + ": ";
            }
        }
        return "";
    }

    /**
     * The method is static and synchronized, so lines from concurrent callers are written one at a
     * time and do not interleave in the file.
     */
    private static synchronized void appendToFile(Context ctx, String tag, String msg) {
        if (ctx == null) return;
        try {
            File dir = new File(ctx.getExternalFilesDir(null), "DestinyLogs");
            if (!dir.isDirectory() && !dir.mkdirs()) return;
            // There is one file per day, named log_yyyy_MM_dd.txt after the day's date.
            String day = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date());
            // The true flag opens the file in append mode, so earlier lines of the day are kept.
            FileWriter writer = new FileWriter(new File(dir, "log_" + day + ".txt"), true);
            writer.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + tag + " " + msg + "\n");
            writer.close();
        } catch (Exception e) {
            Log.e("Functions", String.valueOf(e.getMessage()));
        }
    }
}
