/*
 * Persists identifiers, tracking values and caller-keyed user properties as strings or longs in
 * one private SharedPreferences file, opened through the application context held by AdtUtil. Each
 * setter writes with apply(), which updates the in-memory copy at once and writes to disk in the
 * background. Each getter reads back with an empty-string or zero default. Every accessor first
 * calls getSharedPreferences() and, when no application context exists yet, does nothing or
 * returns the default. A read made that early therefore looks the same as a value that was never
 * stored.
 */
package com.mitavio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class MitaVioPrefers {

    /**
     * All of these keys share one file with the caller-chosen keys of saveUserProperty and
     * setFirstInstallDate, so a caller key equal to one of these strings reads and overwrites that
     * same entry.
     */
    private static final String USER_PROPERTY_FILE = "Thinking_user_property";
    private static final String THINK_USER_ID = "think_user_id";
    private static final String USER_IDFA = "USER_IDFA";
    private static final String TRACK_NETWORK = "TRACK_NETWORK";
    private static final String RE_YUN_SERVICE_EVENT_NAME = "service_event_name";
    private static final String RE_YUN_SERVICE_EVENT_VALUE = "service_event_value";

    private static final String OAID_NETWORK = "KK_OAID_NETWORK";
    private static final String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";
    private static final String USER_GP_GAID = "KK_USER_GP_GAID";
    private static final String RE_YUN_SPREAD_URL = "RE_YUN_SPREAD_URL";


    /**
     * Returns null instead of throwing when AdtUtil has no application context, and every accessor
     * below checks for that. Each accessor calls this twice, once for the check and once for the
     * read or write, so the context is looked up twice per call.
     */
    public static SharedPreferences getSharedPreferences() {
        if (AdtUtil.getInstance().getApplicationContext() == null) {
            return null;
        } else {
            return AdtUtil.getInstance().getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
        }

    }

    public static void setThinkUserId(String thinkUserId){
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(THINK_USER_ID,thinkUserId).apply();
        }
    }

    public static String getThinkUserId(){
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(THINK_USER_ID,"");
        }else {
            return "";
        }
    }
    /**
     * Stores any value under any key in the shared file; getUserProperty reads it back, returning
     * an empty string for a key that was never set.
     */
    public static void saveUserProperty(String key,String value) {
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(key,value).apply();
        }
    }

    public static String getUserProperty(String key) {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(key,"");
        }else {
            return "";
        }
    }

    /**
     * Returns 0 both when the key was never written and when there is no context, so a stored 0
     * cannot be told apart from a missing value.
     */
    public static long getFirstInstallDate(String key) {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getLong(key,0);
        }else {
            return 0;
        }
    }

    /**
     * Writes whatever long the caller passes, under the caller's key; getFirstInstallDate with the
     * same key reads it back.
     */
    public static void setFirstInstallDate(String key,long time) {
        if (getSharedPreferences()!=null){
             getSharedPreferences().edit().putLong(key,time).apply();
        }

    }

    public static void setReYunEventName(String eventName) {
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(RE_YUN_SERVICE_EVENT_NAME,eventName).apply();
        }

    }

    public static String getReYunEventName() {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(RE_YUN_SERVICE_EVENT_NAME,"");
        }else {
            return "";
        }
    }

    public static void setReYunEventValue(String eventValue) {
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(RE_YUN_SERVICE_EVENT_VALUE,eventValue).apply();
        }
    }

    public static String getReYunEventValue() {
        if (getSharedPreferences()!=null){
            return  getSharedPreferences().getString(RE_YUN_SERVICE_EVENT_VALUE,"");
        }else {
            return "";
        }
    }

    public static void setTrackNetwork(String network) {
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(TRACK_NETWORK,network).apply();
        }
    }

    public static String getTrackNetwork() {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(TRACK_NETWORK,"");
        }else {
            return "";
        }
    }

    /**
     * On Android, putString with a null value removes the key, so passing null makes getUserIDFA
     * return an empty string afterwards.
     */
    public static void setUserIDFA(String idfa) {
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(USER_IDFA,idfa).apply();
        }
    }

    public static String getUserIDFA() {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(USER_IDFA,"");
        }
        return "";

    }

    public static void setReYunSpreadUrl(String url) {
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(RE_YUN_SPREAD_URL,url).apply();
        }
    }

    public static String getReYunSpreadUrl() {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(RE_YUN_SPREAD_URL,"");
        }
        return "";
    }

    /**
     * An empty or null OAID is ignored, so a previously stored value survives instead of being
     * cleared.
     */
    public static void setUserOAID(String oaid) {
        if (TextUtils.isEmpty(oaid)){
            return;
        }
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(OAID_NETWORK,oaid).apply();
        }
    }

    public static String getUserOAID() {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(OAID_NETWORK,"");
        }
        return "";
    }

    /**
     * Same rule as setUserOAID: an empty or null id leaves the stored value unchanged.
     */
    public static void setGpsAdId(String adId) {
        if (TextUtils.isEmpty(adId)){
            return;
        }
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(GPS_ADID_NETWORK,adId).apply();
        }
    }

    public static String getGpsAdId() {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(GPS_ADID_NETWORK,"");
        }
        return "";
    }

    /**
     * Unlike setUserOAID and setGpsAdId, this stores empty strings as given, and a null id removes
     * the entry.
     */
    public static void setUserGAID(String id) {
        if (getSharedPreferences()!=null){
            getSharedPreferences().edit().putString(USER_GP_GAID,id).apply();
        }
    }

    public static String getUserGAID() {
        if (getSharedPreferences()!=null){
            return getSharedPreferences().getString(USER_GP_GAID,"");
        }
        return "";
    }
}
