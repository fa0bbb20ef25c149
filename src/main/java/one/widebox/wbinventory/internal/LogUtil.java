/*
 * Writes debug messages under the app-name tag. d4k splits long text into pieces no longer than
 * MAX_LENGTH so each fits one logcat entry, and getStackMsg turns an exception's stack trace into
 * a String.
 */
package one.widebox.wbinventory.internal;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    private static final String TAG = ApplicationConstants.APP_NAME;
    // logcat truncates longer entries
    private static final int MAX_LENGTH = 4000;

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, so Log.d is never passed null.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Like d, but splits messages over 4000 characters into consecutive log lines.
     */
    public static void d4k(String msg) {
        String text = String.valueOf(msg);
        if (text.length() <= MAX_LENGTH) {
            Log.d(TAG, text);
            return;
        }
        // A 9000-character message is logged as pieces starting at 0, 4000 and 8000, and the last
        // piece is 1000 characters long.
        for (int start = 0; start < text.length(); start += MAX_LENGTH) {
            Log.d(TAG, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
        }
    }

    public static String getStackMsg(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
