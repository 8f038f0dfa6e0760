/*
 * Writes messages to Android's log under the fixed QQSDK tag or a caller's tag; String.valueOf
 * turns a null message into the text "null" instead of passing null to Log.
 */
package com.qq.tools;

import android.util.Log;

/**
 * Log wrapper shared by the SDK classes.
 */
public class Util_Loggers {
    private static final String TAG = "QQSDK";

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void LogD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
