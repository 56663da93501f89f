/* Stand-in for the hdl AppLogger library (not served): static logging to logcat under one tag, plus writing
   lines to files under <external storage>/AppLogger/ (logToFile appends a timestamped line, saveToFile
   replaces the file's content). The app also names it com.hdl.logger.AppLogger and com.hdl.a.AppLogger. */
package com.hdl.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppLogger {
    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    public static void log(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /** Appends "time  msg" as a line to the named file. */
    public static void logToFile(String fileName, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        write(fileName, time + "  " + msg + "\n", true);
    }

    /** Replaces the named file's content with msg. */
    public static void saveToFile(String fileName, String msg) {
        write(fileName, String.valueOf(msg), false);
    }

    private static synchronized void write(String fileName, String text, boolean append) {
        File dir = new File(Environment.getExternalStorageDirectory(), "AppLogger");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), append), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + fileName + ": " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
