/*
 * Holds the application object for the analytics code and supplies it with device, package and
 * date values. init caches the Application and installs CrashHandler. On a one-off background
 * thread it then resolves the advertising id, preferring a fresh value over the one cached in
 * ThinkingPrefers, and hands it to ThinkingManager. The device and package getters go through
 * getApplication, which falls back to reflection if init never ran. The date helpers format and
 * parse "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" strings and fall back to the current time when
 * parsing fails.
 */
package com.dk.thinking;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qq.analytics.ThinkingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceUtil {
    private static Application application;

    public static void init(final Context context) {
        application = (Application) context.getApplicationContext();
        // With no application context it returns before the crash handler is installed or the ad
        // id is fetched.
        if (application == null) {
            Log.e("ads", "DeviceUtil application 不能为空");
            return;
        }
        CrashHandler.getInstance().init(context);

       // A single-thread executor keeps the ad id lookup off the caller's thread. shutdown right
       // after execute lets the queued task finish, then the thread ends and nothing more can be
       // submitted.
       ExecutorService executor = Executors.newSingleThreadExecutor();
       executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String adId = AdvertisingIdClient.getGoogleAdId(context);
                    // A fresh non-empty id overwrites the cache. An empty one leaves the last
                    // cached id in use, which is "" if none was ever stored.
                    if (TextUtils.isEmpty(adId)) {
                        adId = ThinkingPrefers.getGpsAdId();
                    } else {
                        ThinkingPrefers.setGpsAdId(adId);
                    }
                    ThinkingManager.instance().setGAdId(adId);
                    AsdLog.LogE("adId ===========" + adId);
                } catch (Exception e) {
                    AsdLog.LogE("adId 异常=========== msg = " + e.getMessage());
                }
            }
        });
       executor.shutdown();
    }

    public static void setApplication(Context context) {
        init(context);
    }

    /**
     * Returns the Application cached by init, or else asks ActivityThread.currentApplication by
     * reflection. The AppGlobals lookup is tried only when that first reflective call throws, not
     * when it returns null. null comes back if neither source gives an Application.
     */
    public static Application getApplication() {
        if (null != application) {
            return application;
        }
        Application app = null;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            Log.e("Ads", "getApplication error" + e.getMessage());
            try {
                app = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null);
                if (app != null) {
                    return app;
                }
            } catch (Exception ex) {
                Log.e("Ads", "getApplication error" + ex.getMessage());
            }
        }
        return app;
    }

    /**
     * Returns null, after printing the stack trace, when no Application is available or the
     * package lookup fails.
     */
    public static String getPackageName() {
        String packName = null;
        try {
            PackageInfo pi = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            packName = pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packName;
    }

    public static String getAndroidId() {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            android_id = "";
        }
        return android_id;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        String deviceID;
        // The id depends on API level: from Q on it is only ANDROID_ID. Below Q, M and later
        // without READ_PHONE_STATE return "". Otherwise the telephony id is used, through getImei
        // from O on and getDeviceId before that, with ANDROID_ID when getDeviceId is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceID = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getApplication().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            if (tm.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceID = tm.getImei();
                } else {
                    deviceID = tm.getDeviceId();
                }
            } else {
                deviceID = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceID;
    }

    /**
     * 获取versionName
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pi = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;

    }

    /**
     * Current local time, formatted with Locale.US so the digits stay ASCII whatever the device
     * locale.
     */
    public static String getCreateDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return formatter.format(new Date());
    }

    /**
     * SCREENLAYOUT_SIZE_LARGE and XLARGE count as "pad"; small, normal and undefined sizes give
     * "phone".
     */
    public static String isTablet() {
        int screenLayout = getApplication().getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String device;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            device = "pad";
        } else {
            device = "phone";
        }
        return device;
    }

    /**
     * 获取手机IMEI
     */
    public static String getIMEI(int i) {
        // Reads slots 0 and 1 through getImei(int) by reflection. Any nonzero i returns only slot
        // 0. i == 0 returns "first,second", or just the first when slot 1 is empty. Any failure,
        // including a missing method or permission, yields "".
        String firstImei = "";
        String secondImei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            Method method = telephonyManager.getClass().getMethod("getImei", Integer.TYPE);
            firstImei = (String) method.invoke(telephonyManager, 0);
            secondImei = (String) method.invoke(telephonyManager, 1);
            if (i != 0) {
                return firstImei;
            }
            if (TextUtils.isEmpty(secondImei)) {
                return firstImei;
            }
            return firstImei + "," + secondImei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取AndroidManifest文件中配置的字符串资源参数值
     */
    public static String readValueFromManifestToString(Context context, String fieldName) {
        // Returns "" for a null context, an empty name, a missing PackageManager or any lookup
        // error. When metadata exists but holds no string under fieldName, Bundle.getString gives
        // null.
        String value = "";
        if (context == null || TextUtils.isEmpty(fieldName)) {
            return value;
        }

        try {
            Context application = context.getApplicationContext();
            PackageManager packageManager = application.getPackageManager();
            if (packageManager == null) {
                return value;
            }

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                value = applicationInfo.metaData.getString(fieldName);
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 是否同一天
     */
    public static boolean isTheSameDay(Date date, String date2) {
        // Compares year, month and day in the default time zone; a date2 that does not parse is
        // treated as now.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date);
        cal2.setTime(getDate(date2));
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses in the default locale; any failure, including null input, returns the current time.
     */
    public static Date getDate(String date) {
        Date parsed;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            parsed = format.parse(date);
        } catch (Exception e) {
            parsed = new Date();
        }
        return parsed;
    }

    /**
     * Reads an asset and joins its lines with the line breaks removed. On an IO error it returns
     * whatever was read so far, which may be "".
     */
    public static String getJsonStr(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        AssetManager am = context.getAssets();
        try (BufferedReader bufr = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String line = null;
            while ((line = bufr.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            AsdLog.LogE("eventconfig 文件异常转换");
        }
        return builder.toString();
    }

    public static String getDate2String(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * Millis at local midnight for a "yyyy-MM-dd" string; text that does not parse gives the
     * current time instead.
     */
    public static long getString2Date(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Same as getString2Date, but the pattern includes time of day.
     */
    public static long getString3Date(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Returns true on the first call of each local calendar day and records that day. Later calls
     * on the same day return false. With nothing stored yet, it records today and returns true.
     */
    public static boolean isSameDay() {
        String userKeepAliveDate = ThinkingPrefers.getUserKeepAliveDate();
        if (TextUtils.isEmpty(userKeepAliveDate)) {
            ThinkingPrefers.setUserKeepAliveDate(getDate2String(new Date().getTime()));
            return true;
        } else {
            String date2String = getDate2String(new Date().getTime());
            if (date2String.equals(userKeepAliveDate)) {
                return false;
            } else {
                ThinkingPrefers.setUserKeepAliveDate(date2String);
                return true;
            }
        }
    }

    /**
     * Always returns "", unlike ThinkingPrefers.getGpsAdId, which returns the cached id.
     */
    public static String getGpsAdId() {
        return "";
    }

}
