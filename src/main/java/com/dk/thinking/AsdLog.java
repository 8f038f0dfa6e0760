package com.dk.thinking;

import android.util.Log;

/**
 * Log wrapper of the analytics classes.
 */
public class AsdLog {
    public static void LogE(String msg) {
        // String.valueOf turns a null message into the text "null" instead of handing null to
        // Log.e.
        Log.e("ads", String.valueOf(msg));
    }
}
