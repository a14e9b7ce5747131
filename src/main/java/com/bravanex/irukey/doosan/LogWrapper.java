/*
 * Sends each message to Logcat and, when the rotating log file could be opened, to a
 * java.util.logging file as well. A static initializer creates the FileHandler and a Logger that
 * writes only to it. log() checks whether that setup succeeded before writing to the file, and
 * writes to Logcat in every case.
 */
package com.bravanex.irukey.doosan;

import android.os.Binder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogWrapper {
    private static final String TAG = "LogWrapper";
    /**
     * Each file rotates at 512 KiB (524288 bytes), and at most two generations are kept,
     * NonPush0.log and NonPush1.log, in external storage.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 512 * 1024;
    private static final int LOG_FILE_MAX_COUNT = 2;
    private static final String LOG_FILE_NAME = "Doosan";

    private static FileHandler fileHandler = null;
    private static Logger logger = null;

    private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
    private static final Date date = new Date();

    static {
        try {
            fileHandler = new FileHandler(
                    Environment.getExternalStorageDirectory() + File.separator + "NonPush" + "%g.log",
                    LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    // A single shared Date is reset to the current time for each record and
                    // formatted with the shared pattern. This yields lines of the form "MM-dd
                    // HH:mm:ss.SSS: V/LogWrapper(pid): text".
                    date.setTime(System.currentTimeMillis());
                    return new StringBuilder(80)
                            .append(formatter.format(date))
                            .append(record.getMessage()).toString();
                }
            });

            logger = Logger.getLogger(LogWrapper.class.getName());
            logger.addHandler(fileHandler);
            logger.setLevel(Level.ALL);
            // Parent handlers are turned off, so records go only to the file and not also to the
            // root handler.
            logger.setUseParentHandlers(false);
        } catch (IOException e) {
            // On failure, logger stays null and log() falls back to Logcat alone.
            e.printStackTrace();
        }
    }

    public static void log(String log) {
        if (logger != null) {
            // Binder.getCallingPid() returns this process's own id when the call is not inside an
            // incoming binder transaction.
            logger.log(Level.INFO, String.format(Locale.getDefault(),
                    "V/%s(%d): %s\n",
                    TAG,
                    Binder.getCallingPid(),
                    log));
        }
        Log.d(TAG, log);
    }
}
