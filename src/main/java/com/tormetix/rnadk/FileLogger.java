/*
 * Sends tagged messages to the Android log when they meet a fixed minimum level. Warnings and
 * errors are also appended as one formatted line to a text file in the app's external cache
 * directory. The file is picked on the first such write and named from the current time to the
 * second. One static writer is then kept open for the rest of the process. Callers must assign the
 * public appContext before the first warning or error, and they set processId, which starts each
 * file line.
 */
package com.tormetix.rnadk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class FileLogger {

    /**
     * Compared with android.util.Log priorities, which rise from VERBOSE to ASSERT; at DEBUG,
     * debug, info, warn and error all pass.
     */
    private static int minLevel = Log.DEBUG;
    public static int processId;
    public static Context appContext;

    private static File logFile;
    private static FileWriter logWriter;

    private static void writeToFile(String log) {
        // The file is chosen only once. If the context or the cache directory is missing, this
        // message is dropped and the next call tries again.
        if (logFile == null) {
            if (appContext == null) {
                Log.e("FLOG", "null context!");
                return;
            }

            File externalDir = appContext.getExternalCacheDir();
            if (externalDir != null) {
                // The name holds a space and colons from the pattern, for example a path ending in
                // "… 14:03:09.txt".
                String path = externalDir.getAbsolutePath() + "/" + DateFormatter.formatTime(System.currentTimeMillis())
                + ".txt";
                Log.w("FLOG", "path = " + path);
                logFile = new File(path);
            } else {
                Log.e("FLOG", "null ExternalFilesDir!");
                return;
            }
        }

        try {
            if (logWriter == null) {
                // Created without the append flag, so the file is truncated, but only when the
                // writer is first opened.
                logWriter = new FileWriter(logFile);
            }
            logWriter.append(log);
            // Each line is flushed at once, so the file is current even if the process dies.
            logWriter.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void debug(String TAG, String message) {
        if (minLevel <= Log.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void info(String TAG, String message) {
        if (minLevel <= Log.INFO) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String TAG, String message) {
        if (minLevel <= Log.WARN) {
            Log.w(TAG, message);

            // The line reads "pid-threadId time W/Tag message", with the time to the millisecond,
            // much like logcat's layout.
            writeToFile(String.format(Locale.CHINA, "%d-%d %s W/%s %s\n",
                    processId, Thread.currentThread().getId(), DateFormatter.formatTimeMillis(System.currentTimeMillis()), TAG, message));
        }
    }

    public static void error(String TAG, String message) {
        if (minLevel <= Log.ERROR) {
            Log.e(TAG, message);

            writeToFile(String.format(Locale.CHINA, "%d-%d %s E/%s %s\n",
                    processId, Thread.currentThread().getId(), DateFormatter.formatTimeMillis(System.currentTimeMillis()), TAG, message));
        }
    }

    public static void errorWithThrowable(String TAG, String message, Throwable throwable) {
        if (minLevel <= Log.ERROR) {
            Log.e(TAG, message, throwable);

            // Only the message reaches the file; the throwable's stack trace goes to logcat alone.
            writeToFile(String.format(Locale.CHINA, "%d-%d %s E/%s %s\n",
                    processId, Thread.currentThread().getId(), DateFormatter.formatTimeMillis(System.currentTimeMillis()), TAG, message));
        }
    }
}
