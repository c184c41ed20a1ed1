/*
 * Static wrappers over android.util.Log. They use one fixed tag unless the caller gives a tag, and
 * debug and info output depend on a process-wide flag set through setIsDebugMode.
 */
package com.ts.util.base;

import android.util.Log;

/**
 * SDK log. d and i print only in debug mode (DEBUG_MODE in the config); e always prints.
 */
public class TSLogUtil {
    private static final String TAG = "TSSDK";
    private static boolean isDebugMode = false;

    public static void setIsDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebugMode) {
            // String.valueOf prints a null message as the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebugMode) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
