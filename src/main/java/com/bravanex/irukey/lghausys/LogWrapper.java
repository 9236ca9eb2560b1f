/*
 * Sends debug messages to logcat and also, when a file handler could be opened, to rotating log
 * files in the root of external storage. The static block sets up the handler once, when the class
 * is first loaded. If that setup throws IOException, logger stays null and log writes to logcat
 * only.
 */
package com.bravanex.irukey.lghausys;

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

    private static final String LOG_FILE_NAME = "KICOX";

    // rotate log file about every 512 kbytes, max file count 2
    private static final int LOG_FILE_SIZE_LIMIT = 512 * 1024;
    private static final int LOG_FILE_MAX_COUNT = 2;

    /**
     * Stays null when the static block fails; log checks for this before writing to the file.
     */
    static private Logger logger = null;
    static private FileHandler fileHandler = null;

    /**
     * Each file record begins with month-day and time to the millisecond, then a colon and a
     * space.
     */
    static private final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
    static private final Date date = new Date();

    static {
        try {
            // %g is replaced by the generation number, so a limit of 512 KiB with a count of 2
            // keeps at most two files; the final true appends to an existing file instead of
            // truncating it.
            fileHandler = new FileHandler(Environment.getExternalStorageDirectory() + File.separator + LOG_FILE_NAME + "%g.log", LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
            fileHandler.setFormatter(new Formatter() {
                public String format(LogRecord record) {
                    // The stamp is the time of formatting, not the record's own timestamp, and the
                    // shared Date is reused for every record.
                    date.setTime(System.currentTimeMillis());

                    StringBuilder emsg = new StringBuilder(80);
                    emsg.append(formatter.format(date)).append(record.getMessage());
                    return emsg.toString();
                }
            });

            logger = Logger.getLogger(LogWrapper.class.getName());
            logger.addHandler(fileHandler);
            logger.setLevel(Level.ALL);
            // Stops records from also reaching the root logger's handlers; logcat output is
            // written separately in log.
            logger.setUseParentHandlers(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void log(String msg) {
        if (logger != null) {
            // Outside an incoming binder call this returns the app's own pid. A line looks like
            // "V/LogWrapper(1234): msg" with the trailing newline added here, because the
            // formatter adds none.
            final int pid = Binder.getCallingPid();
            logger.log(Level.INFO,
                    String.format(Locale.getDefault(), "V/%s(%d): %s\n", TAG, pid, msg));
        }

        // Logcat is always written, whether or not the file handler exists.
        Log.d(TAG, msg);
    }
}
