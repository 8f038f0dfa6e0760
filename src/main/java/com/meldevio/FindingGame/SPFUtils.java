/*
 * Persists two values in the private "user_property" preferences file: a boolean set when a newer
 * release was found, and the last update-check time. Each accessor resolves the application
 * context first, so callers can pass any Context and all of them share one file.
 */
package com.meldevio.FindingGame;

import android.content.Context;
import android.content.SharedPreferences;

public class SPFUtils {
    private static String USER_PROPERTY_FILE = "user_property";
    private static String APP_VERSION="app_version";
    private static String CHECK_UPDATE_TIME = "check_update_time";

    private static SharedPreferences getSharedPreferences(Context context) {
        return  context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE,Context.MODE_PRIVATE);
    }

    public static boolean getAppVersion(Context context){
        // Defaults to false, so a flag that was never written reads as no newer release.
        return getSharedPreferences(context).getBoolean(APP_VERSION, false);
    }

    public static void setAppVersion(Context context , boolean state){
        getSharedPreferences(context).edit().putBoolean(APP_VERSION,state).apply();
    }

    /**
     * 设置检查更新的时间
     */
    public static void setCheckVersionTime(Context context,long time){
        getSharedPreferences(context).edit().putLong(CHECK_UPDATE_TIME,time).apply();
    }

    public static long getCheckVersionTIme(Context context){
        // Returns -1 when no check time has been stored yet.
        return getSharedPreferences(context).getLong(CHECK_UPDATE_TIME,-1);
    }

}
