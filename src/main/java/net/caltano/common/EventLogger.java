package net.caltano.common;

import android.text.TextUtils;
import android.util.Log;

/**
 * The app's one event and error log.
 */
public final class EventLogger {
    public static final String TAG = "caltano";

    public static void log(String... fields) {
        // Fields are joined by "|", so ("open", "ok") logs "open|ok".
        Log.i(TAG, TextUtils.join("|", fields));
    }

    /**
     * Logged at warn level; logError logs at error level.
     */
    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void logEvent(String event, String value) {
        log(event, value);
    }
}
