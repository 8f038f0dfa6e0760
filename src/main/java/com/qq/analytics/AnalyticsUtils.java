/*
 * Stores analytics identifiers, user properties and install markers through Util_CommPrefers under
 * fixed or caller-given keys, so values written by the static setters persist for the matching
 * getters.
 */
package com.qq.analytics;

import android.text.TextUtils;

import com.qq.tools.savedata.Util_CommPrefers;

/**
 * Thin wrappers over Util_CommPrefers; every getter falls back to "" or 0 when no value has been
 * stored.
 */
public class AnalyticsUtils {

    private static final String THINK_USER_ID = "think_user_id";
    private static final String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";

    public static void setThinkUserId(String userId){
        Util_CommPrefers.putString(THINK_USER_ID, userId);
    }

    public static String getThinkUserId(){
        return Util_CommPrefers.getString(THINK_USER_ID, "");
    }

    public static void setGpsAdId(String gpsAdId){
        // An empty or null id is ignored, so an id stored earlier is never overwritten with an
        // empty value.
        if(TextUtils.isEmpty(gpsAdId)){
            return;
        }
        Util_CommPrefers.putString(GPS_ADID_NETWORK, gpsAdId);
    }

    public static String getGpsAdId(){
        return Util_CommPrefers.getString(GPS_ADID_NETWORK, "");
    }

    public static void saveFirstInstall(){
        // The flag is inverted: storing false marks that the first install has been handled.
        Util_CommPrefers.putBoolean(ThinkingConstants.THINK_EVENT_INSTALL_APP, false);
    }

    public static boolean getFirstInstall(){
        // Defaults to true, so this reads as "still the first install" until saveFirstInstall has
        // run once.
        return Util_CommPrefers.getBoolean(ThinkingConstants.THINK_EVENT_INSTALL_APP, true);
    }

    public static void saveUserProperty(String key, String property){
        Util_CommPrefers.putString(key, property);
    }

    public static String getUserProperty(String key){
        return  Util_CommPrefers.getString(key, "");
    }

    public static long getFirstInstallDate(String key){
        // Returns 0 when nothing has been stored under the key, which callers can treat as "date
        // not recorded yet".
        return Util_CommPrefers.getLong(key, 0);
    }

    public static void setFirstInstallDate(String key, long  value){
        Util_CommPrefers.putLong(key, value);
    }


}
