/*
 * Collects the values behind the analytics common fields: a session id shared by the whole
 * process, and device, network, battery, screen, storage, memory, locale and CPU facts. Most of
 * these are read fresh from Android system services on each call and returned as numbers or as
 * text. Identity and install-state calls pass straight through to DeviceUtil, ThinkingPrefers and
 * AnalyticsUtils. updateCountryCodeByService is the only asynchronous method: it sends the package
 * name and, on a good reply, pushes the country code into ThinkingManager. JSON and time helpers
 * convert text and durations without throwing.
 */
package com.dk.thinking;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qq.analytics.AnalyticsUtils;
import com.qq.analytics.HttpServiceManager;
import com.qq.analytics.ThinkingManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device, session and text helpers for the analytics common fields.
 */
public class ThinkingUtil {
    /**
     * Made once when the class loads and shared by every caller; only setSessionId replaces it.
     */
    private static String sessionId = UUID.randomUUID().toString();

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Starts a new session id.
     */
    public static void setSessionId() {
        // Callers that already read the old id keep it; each later getSessionId returns the new
        // value.
        sessionId = UUID.randomUUID().toString();
    }

    public static String generateUid() {
        // A fresh random UUID on each call; unlike sessionId, nothing is stored.
        return UUID.randomUUID().toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId();
    }

    public static String getIMEI(Context context) {
        return DeviceUtil.getIMEI(0);
    }

    public static String getVersionName(Context context) {
        return DeviceUtil.getVersionName();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" when there is no telephony service, and Android also gives "" when no
        // operator is registered.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * Percent, as text.
     */
    public static String getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percent, so a phone at 87%
        // yields "87".
        return bm == null ? "" : String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    /**
     * "WIFI", "5G", "4G", "MOBILE" or "NULL" (no connection).
     */
    @SuppressWarnings("deprecation")
    public static String getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The connection check comes first, so a network that exists but is still connecting
        // reports "NULL" rather than its type.
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any non-Wi-Fi network lands here, and only its subtype is checked; an HSPA (3G) link is
        // neither NR nor LTE, so it ends as "MOBILE".
        if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR) {
            return "5G";
        }
        return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? "4G" : "MOBILE";
    }

    public static boolean isPowerSave(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not saving.
        return pm != null && pm.isPowerSaveMode();
    }

    public static int getScreenWidth(Context context) {
        // DisplayMetrics follow the current orientation, so width and height swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        // Scale factor against 160 dpi: a 440 dpi screen gives 440 / 160 = 2.75.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sizes below are in bytes, as text.
     */
    public static String getAvailTotalSpace(Context context) {
        // Total size of the partition holding Environment.getDataDirectory(), not its free space.
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    public static String getAvailSpace(Context context) {
        // Bytes on that same partition that are free for this app to use.
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    public static String getTotalMemory(Context context) {
        return String.valueOf(memoryInfo(context).totalMem);
    }

    public static String getAvailMemory(Context context) {
        return String.valueOf(memoryInfo(context).availMem);
    }

    /**
     * A new MemoryInfo is filled on each call, so total and available values taken in two calls
     * are read at different moments.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static String getSystemLanguage() {
        // ISO language code of the default locale, such as "zh".
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        // ISO country code such as "CN", or "" when the locale has none;
        // updateCountryCodeByService can later supply a server-side code instead.
        return Locale.getDefault().getCountry();
    }

    public static boolean is64bit() {
        // True when the device lists any 64-bit ABI, whatever ABI this process itself runs under.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static int getNumberOfCPUCores() {
        // Processors available to the VM at this moment, which can vary while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuType() {
        // The first entry is the device's preferred ABI, for example "arm64-v8a"; an empty list
        // gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getThinkUserId() {
        return ThinkingPrefers.getThinkUserId();
    }

    public static boolean getFirstInstall() {
        return AnalyticsUtils.getFirstInstall();
    }

    public static void saveFirstInstall() {
        AnalyticsUtils.saveFirstInstall();
    }

    /**
     * Asks the analytics country service for this user's country ({"country_code": ...}); on
     * failure the device locale's country stays.
     */
    public static void updateCountryCodeByService() {
        // With no Application to take the package name from, no request is sent.
        Context context = DeviceUtil.getApplication();
        if (context == null) {
            return;
        }
        // enqueue runs the call on OkHttp's worker threads, so both callbacks run off the main
        // thread.
        HttpServiceManager.getSingleInstance().getApi(Collections.singletonMap("package_name", context.getPackageName()))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure is only logged; no retry is made.
                        AsdLog.LogE("country_code request failed: " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status is checked; a body that is not JSON
                        // becomes an empty object, so optString gives "".
                        String code = stringToJsonObject(response.body().string()).optString("country_code");
                        // A 200 with {"country_code":"CN"} sets "CN"; a 500 with the same body, or
                        // a 200 with {}, changes nothing.
                        if (response.isSuccessful() && !TextUtils.isEmpty(code)) {
                            ThinkingManager.instance().setCountryCode(code);
                        }
                    }
                });
    }

    /**
     * null when the text is not a JSON array.
     */
    public static JSONArray stringToJsonArray(String text) {
        try {
            // "[1,2]" parses; "{}", plain text or null throws, and the result is null.
            return new JSONArray(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty object when the text is not a JSON object.
     */
    public static JSONObject stringToJsonObject(String text) {
        try {
            // Because failures give an empty object, callers can use opt* getters without a null
            // check.
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Seconds from start to end (milliseconds).
     */
    public static long getTimeExpend(long start, long end) {
        // Integer division truncates: start 1000 and end 3999 give 2; an end before the start
        // gives a negative count.
        return (end - start) / 1000;
    }

    /**
     * Hours the default time zone is ahead of UTC now.
     */
    public static double getTimeZoneOffset() {
        // getOffset at the current time includes daylight saving: UTC+8 gives 28800000 / 3600000.0
        // = 8.0, and UTC+5:30 gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
