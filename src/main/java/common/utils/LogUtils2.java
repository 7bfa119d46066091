/*
 * Writes to the Android log under one tag. debug and log do the same thing, and error, logError
 * and logException differ only in their parameter type.
 */
package common.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogUtils2 {

    private static final String TAG = "Weather";

    public static void debug(String message) {
        // String.valueOf turns a null message into "null" instead of failing.
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
