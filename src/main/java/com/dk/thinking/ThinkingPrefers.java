/*
 * Persists analytics identifiers and user properties in one private SharedPreferences file. Each
 * accessor looks the file up again through DeviceUtil.getApplication, so it works before
 * DeviceUtil.init as long as the reflective lookup finds the Application. When none is found,
 * setters do nothing and getters return "" or 0. Writes use apply, so disk writes are queued, but
 * a read right after a write in the same process already sees the new value.
 */
package com.dk.thinking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ThinkingPrefers {

    /**
     * Every key below shares this file with the free-form keys passed to saveUserProperty, so a
     * caller key equal to one of these constants would overwrite it.
     */
    private static final String USER_PROPERTY_FILE = "Thinking_user_property";

    private static final String THINK_USER_ID = "think_user_id";

    private static final String RE_YUN_SERVICE_EVENT_NAME = "service_event_name";
    private static final String RE_YUN_SERVICE_EVENT_VALUE = "service_event_value";
    private static final String TRACK_NETWORK = "TRACK_NETWORK";
    private static final String USER_IDFA = "USER_IDFA";
    private static final String RE_YUN_SPREAD_URL = "RE_YUN_SPREAD_URL";
    //当前设备 oaid 缓存
    private static final String OAID_NETWORK = "KK_OAID_NETWORK";

    private static final String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";

    private static final String USER_GP_GAID = "KK_USER_GP_GAID";
    // app 存活日期
    private static final String APP_KEEP_ALIVE_DATE = "APP_KEEP_ALIVE_DATE";

    /**
     * Returns null when no Application is available, and every accessor checks for that first.
     * Each accessor calls this twice, so the Application is looked up twice per access.
     */
    public static SharedPreferences getSharedPreferences() {
        if (DeviceUtil.getApplication() == null) {
            return null;
        }
        return DeviceUtil.getApplication().getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    public static void setThinkUserId(String id) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(THINK_USER_ID, id).apply();
        }
    }

    public static String getThinkUserId() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(THINK_USER_ID, "");
        } else {
            return "";
        }
    }

    /**
     * Free-form keys in the same file as the named ones; a key that was never saved reads back as
     * "".
     */
    public static void saveUserProperty(String key, String value) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(key, value).apply();
        }
    }

    public static String getUserProperty(String key) {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(key, "");
        } else {
            return "";
        }
    }

    /**
     * The key is chosen by the caller; 0 means nothing was stored or no Application was found.
     */
    public static long getFirstInstallDate(String key) {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getLong(key, 0);
        } else {
            return 0;
        }
    }

    public static void setFirstInstallDate(String key, long time) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putLong(key, time).apply();
        }
    }

    /**
     * The event name and value are stored under separate keys and read back independently.
     */
    public static void setReYunEventName(String eventName) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(RE_YUN_SERVICE_EVENT_NAME, eventName).apply();
        }
    }

    public static String getReYunEventName() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(RE_YUN_SERVICE_EVENT_NAME, "");
        } else {
            return "";
        }
    }

    public static void setReYunEventValue(String value) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(RE_YUN_SERVICE_EVENT_VALUE, value).apply();
        }
    }

    public static String getReYunEventValue() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(RE_YUN_SERVICE_EVENT_VALUE, "");
        } else {
            return "";
        }
    }

    public static void setTrackNetwork(String network) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(TRACK_NETWORK, network).apply();
        }
    }

    public static String getTrackNetwork() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(TRACK_NETWORK, "");
        } else {
            return "";
        }
    }

    public static void setUserIDFA(String adId) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(USER_IDFA, adId).apply();
        }
    }

    public static String getUserIDFA() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(USER_IDFA, "");
        } else {
            return "";
        }
    }

    public static void setReYunSpreadUrl(String url) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(RE_YUN_SPREAD_URL, url).apply();
        }
    }

    public static String getReYunSpreadUrl() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(RE_YUN_SPREAD_URL, "");
        } else {
            return "";
        }
    }

    /**
     * Empty or null ids are ignored, so a blank result never erases a cached id.
     */
    public static void setUserOAID(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return;
        }

        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(OAID_NETWORK, oaid).apply();
        }
    }

    public static String getUserOAID() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(OAID_NETWORK, "");
        } else {
            return "";
        }
    }

    /**
     * Applies the same empty check as setUserOAID. DeviceUtil.init reads this cache back as the
     * fallback when a fresh ad id lookup comes back empty.
     */
    public static void setGpsAdId(String gpsAdId) {
        if (TextUtils.isEmpty(gpsAdId)) {
            return;
        }

        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(GPS_ADID_NETWORK, gpsAdId).apply();
        }
    }

    public static String getGpsAdId() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(GPS_ADID_NETWORK, "");
        } else {
            return "";
        }
    }

    /**
     * Unlike setGpsAdId and setUserOAID, this stores any value; a null gaid makes putString remove
     * the entry.
     */
    public static void setUserGAID(String gaid) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(USER_GP_GAID, gaid).apply();
        }
    }

    public static String getUserGAID() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(USER_GP_GAID, "");
        } else {
            return "";
        }
    }

    /**
     * Holds the last day recorded by DeviceUtil.isSameDay, as a "yyyy-MM-dd" string in the default
     * locale.
     */
    public static void setUserKeepAliveDate(String date) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(APP_KEEP_ALIVE_DATE, date).apply();
        }
    }

    public static String getUserKeepAliveDate() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(APP_KEEP_ALIVE_DATE, "");
        } else {
            return "";
        }
    }
}
