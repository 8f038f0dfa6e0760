/*
 * Wraps the SDK's one private SharedPreferences file in static, typed get and put helpers, so any
 * code can read or write a value without holding a Context. Each call looks the file up again
 * through ToolsUtil.getApplication(). When that returns null, writes are dropped and reads return
 * the caller's default. The named getters fix the keys for the ad unit ids, the sub-channel name,
 * the OAID, the first install date and the conversion flag, and they return "", 0 or false when
 * nothing is stored.
 */
package com.qq.tools.savedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.tools.ToolsUtil;

/**
 * The SDK's one preferences file. The ads config entry's ids are written by
 * ConfigurationList.checkAds and read by the ad managers.
 */
public class Util_CommPrefers {
    /**
     * Every helper opens this file in MODE_PRIVATE. Changing the name leaves all values saved
     * under the old file unreachable.
     */
    private static final String PREFS_NAME = "qq_sdk_prefs";
    /**
     * These keys are public so ConfigurationList.checkAds writes under the same strings the
     * getters below read. Changing a string here loses any value already saved under it.
     */
    public static final String ADS_APP_KEY = "ADS_APP_KEY";
    public static final String AD_REWARD_ID = "AD_REWARD_ID";
    public static final String AD_REWARD_ID1 = "AD_REWARD_ID1";
    public static final String AD_REWARD_ID2 = "AD_REWARD_ID2";
    public static final String AD_REWARD_ID3 = "AD_REWARD_ID3";
    public static final String AD_INTERSTITIAL_ID = "AD_INTERSTITIAL_ID";
    public static final String AD_INTERSTITIAL_ID1 = "AD_INTERSTITIAL_ID1";
    public static final String AD_BANNER_ID = "AD_BANNER_ID";
    public static final String AD_SPLASH_ID = "AD_SPLASH_ID";
    public static final String AD_NATIVE_ID = "AD_NATIVE_ID";
    /**
     * These keys are private, so other code reaches these values only through the named methods
     * below.
     */
    private static final String SUB_CHANNEL_NAME = "SUB_CHANNEL_NAME";
    private static final String USER_OAID = "USER_OAID";
    private static final String FIRST_INSTALL_DATE = "FIRST_INSTALL_DATE";
    private static final String CONVERSION_DATA_SUCCESS = "CONVERSION_DATA_SUCCESS";

    /**
     * Returns null instead of throwing while the application is not yet known, and every helper
     * below checks for that null.
     */
    public static SharedPreferences getSharedPreferences() {
        Context context = ToolsUtil.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = getSharedPreferences();
        // apply() updates the in-memory copy at once and writes to disk in the background. A read
        // straight after sees the value, but a failed disk write is not reported.
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        SharedPreferences prefs = getSharedPreferences();
        // SharedPreferences.getString throws ClassCastException if the key holds a value of
        // another type, and this helper does not catch it.
        return prefs == null ? def : prefs.getString(key, def);
    }

    /**
     * Turns a missing value into "", so callers can test the result with TextUtils.isEmpty instead
     * of checking for null.
     */
    public static String getStringByKey(String key) {
        return getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences prefs = getSharedPreferences();
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        SharedPreferences prefs = getSharedPreferences();
        return prefs == null ? def : prefs.getInt(key, def);
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long def) {
        SharedPreferences prefs = getSharedPreferences();
        return prefs == null ? def : prefs.getLong(key, def);
    }

    /**
     * Returns "" when the config entry had no such id. checkAds then passed null to putString, and
     * a null string removes the key.
     */
    public static String getAdRewardId() {
        return getStringByKey(AD_REWARD_ID);
    }

    public static String getAdRewardId1() {
        return getStringByKey(AD_REWARD_ID1);
    }

    public static String getAdRewardId2() {
        return getStringByKey(AD_REWARD_ID2);
    }

    public static String getAdRewardId3() {
        return getStringByKey(AD_REWARD_ID3);
    }

    public static String getAdInterstitialId() {
        return getStringByKey(AD_INTERSTITIAL_ID);
    }

    public static String getAdInterstitialId1() {
        return getStringByKey(AD_INTERSTITIAL_ID1);
    }

    public static String getAdBannerId() {
        return getStringByKey(AD_BANNER_ID);
    }

    public static String getAdSplashId() {
        return getStringByKey(AD_SPLASH_ID);
    }

    public static String getAdNativeId() {
        return getStringByKey(AD_NATIVE_ID);
    }

    public static String getSubChannelName() {
        return getStringByKey(SUB_CHANNEL_NAME);
    }

    public static String getUserOaId() {
        return getStringByKey(USER_OAID);
    }

    public static void saveUserOaId(String oaid) {
        putString(USER_OAID, oaid);
    }

    /**
     * A result of 0 means no install date has been saved yet.
     */
    public static long getFirstInstallDate() {
        return getLong(FIRST_INSTALL_DATE, 0);
    }

    public static void saveFirstInstallDate(long date) {
        putLong(FIRST_INSTALL_DATE, date);
    }

    public static boolean getConversiondataSuccess() {
        return getBoolean(CONVERSION_DATA_SUCCESS, false);
    }

    /**
     * This only ever sets the flag to true. Nothing in this class clears it, so once saved it
     * reads true on every later start.
     */
    public static void saveConversiondataSuccess() {
        putBoolean(CONVERSION_DATA_SUCCESS, true);
    }
}
