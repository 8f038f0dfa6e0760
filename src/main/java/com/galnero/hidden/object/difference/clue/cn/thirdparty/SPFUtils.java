/*
 * Persists a few flags and a date string in one private preferences file. Each getter/setter pair
 * shares one key, and getters return false or an empty string when nothing was stored. Setters
 * commit with apply, which updates memory at once and writes to disk in the background.
 */
package com.galnero.hidden.object.difference.clue.cn.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

public class SPFUtils {
    public static final String SHOW_PERMISSION = "show_permission";//是否展示授权确认对话框
    private static final String KEY_PERMISSION_REQUEST_DATE = "key_permission_request_date";

    private static final String PHONE_STATE_REQUEST_STATE = "phone_state_request_state";

    /**
     * Going through the application context gives every caller the same file, whatever Context
     * they hold.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("USER_PROPERTY_FILE", Context.MODE_PRIVATE);
    }

    public static boolean getShowPermission(Context context) {
        return getSharedPreferences(context).getBoolean(SHOW_PERMISSION, false);
    }

    public static void setShowPermission(Context context, boolean show) {
        getSharedPreferences(context).edit().putBoolean(SHOW_PERMISSION, show).apply();
    }


    /**
     * Uses a literal key rather than a constant, so the getter and setter must keep the same
     * spelling.
     */
    public static boolean getOppoHasAdjust(Context context) {
        return getSharedPreferences(context).getBoolean("OppoHasAdjust", false);
    }

    public static void setOppoHasAdjust(Context context, boolean hasAdjust) {
        getSharedPreferences(context).edit().putBoolean("OppoHasAdjust", hasAdjust).apply();
    }

    /**
     * 获取最后一次弹出授权弹窗的日期
     */
    public static String getShowPermissionPopDate(Context context) {
        // Returns whatever string the caller stored, so the date format is set by the caller, not
        // here.
        return getSharedPreferences(context).getString(KEY_PERMISSION_REQUEST_DATE, "");
    }

    /**
     * 设置授权弹窗弹出日期
     */
    public static void setShowPermissionPopDate(Context context, String date) {
        getSharedPreferences(context).edit().putString(KEY_PERMISSION_REQUEST_DATE, date).apply();
    }


    public static void setPhoneState(Context context, boolean requested) {
        getSharedPreferences(context).edit().putBoolean(PHONE_STATE_REQUEST_STATE, requested).apply();
    }

    public static boolean getPhoneState(Context context) {
        return getSharedPreferences(context).getBoolean(PHONE_STATE_REQUEST_STATE, false);
    }


}
