/*
 * Saves and reads one keep-alive date string under a single fixed key in the shared preferences
 * that ThinkingPrefers provides.
 */
package com.priletec.analytics;

import android.content.Context;

import com.dk.thinking.ThinkingPrefers;

public class AnalyticsUtils {
    private static final String APP_KEEP_ALIVE_DATE = "APP_KEEP_ALIVE_DATE";

    public static void setUserKeepAliveDate(Context context, String date) {
        // apply() commits the write in the background, so the call returns without waiting.
        ThinkingPrefers.getSharedPreferences().edit().putString(APP_KEEP_ALIVE_DATE, date).apply();
    }

    public static String getUserKeepAliveDate(Context context) {
        // Returns an empty string until a date has been saved.
        return ThinkingPrefers.getSharedPreferences().getString(APP_KEEP_ALIVE_DATE, "");
    }

}
