/*
 * Reports an error message to the log and, through saveLog, also appends it to a file in the
 * directory the SDK keeps as its files-dir environment value.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConstant;

import java.io.File;
import java.io.FileWriter;

public class ExceptionReportUtil {
    private static final String LOG_FILE = "pritatix_error.log";

    public static void report(String msg) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "exception: " + msg);
    }

    /** Logs the line and appends it to a log file in the app's files dir. */
    public static synchronized void saveLog(String msg) {
        report(msg);
        String dir = PritatixSDK.getEnv(SdkConstant.ENV_FILE_DIR);
        // Without a files dir set in the SDK environment, the message is only logged, not written
        // to the file.
        if (dir == null) return;
        try {
            // The true flag opens the file in append mode; because saveLog is synchronized,
            // concurrent callers cannot interleave their lines.
            FileWriter w = new FileWriter(new File(dir, LOG_FILE), true);
            try {
                w.write(msg + "\n");
            } finally {
                w.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
