package com.tellalin.sdk.debugging;

import android.util.Log;

/**
 * The SDK's log, under one tag and one switch (set by TellalinAds.Debugging.shouldDebug). The same
 * switch turns on the debug output of the ad page scripts.
 */
public class Logger {
    public static final String TAG = "Tellalin";
    public static boolean shouldLog = false;

    public static boolean getShouldLog() {
        return shouldLog;
    }

    public static void d(String message) {
        if (shouldLog) Log.d(TAG, message);
    }

    public static void i(String message) {
        if (shouldLog) Log.i(TAG, message);
    }

    public static void e(String message) {
        if (shouldLog) Log.e(TAG, message);
    }

    public static void printStackTrace(Throwable t) {
        printStackTrace("", t);
    }

    public static void printStackTrace(String message, Throwable t) {
        if (shouldLog) Log.e(TAG, message, t);
    }
}
