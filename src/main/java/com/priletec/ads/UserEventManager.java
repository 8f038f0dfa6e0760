/*
 * Adds each reported ad revenue value to a running total saved in AdsPrefers. On the calendar day
 * after the first recorded start, once the total reaches a configured threshold, it sends a
 * configured analytics event. initData must run first: it loads the saved total, records the first
 * start time if none is stored, and reads the threshold and event name from the cached ad config
 * JSON. differentAdECpm then adds each value, saves the new total and checks the day count. A
 * stored flag keeps the event from being sent a second time.
 */
package com.priletec.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dk.thinking.DeviceUtil;
import com.mitavio.sdk.utils.AdsPrefersUtils;
import com.priletec.analytics.Analytics;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 用户行为事件上报
 * <p>
 * 累计广告收益保存在本地,通过比较首次游戏时间与当前时间差值及配置的收益阈值,判断是否上报事件.
 */
public class UserEventManager {

    private static UserEventManager instance;


    /**
     * Holds the running total as a BigDecimal, built from decimal strings and added exactly, and
     * converts it to double only for saving and comparing. It stays null until initData runs, so
     * calling differentAdECpm earlier throws NullPointerException.
     */
    private BigDecimal mLocalAdECpm;

    /**
     * Stays 0.0 when the config lacks the arpu block, so any total meets the threshold. The event
     * still needs a non-empty mUserEvent, which stays null in that case.
     */
    private double mAdConfigECpm;

    private String  mUserEvent;
    /**
     * 首次安装时间
     */
    public static final String FIRST_INSTALL_DATE = "first_install_date";
    /**
     * ad 广告总收益
     */
    public static final String AD_TOTAL_ECPM = "ad_total_eCpm";
    /**
     * 次日事件已上报
     */
    public static final String USER_EVENT_TRACKED = "user_event_tracked";

    //首次游戏时间
    private String mFirstStartDate;


    public static UserEventManager getSingleInstance() {
        if (instance == null) {
            instance = new UserEventManager();
        }
        return instance;
    }


    private UserEventManager() {

    }


    void initData(Context context) {
        //从本地获取收益
        String localECpm = AdsPrefers.getStringByKey(DeviceUtil.getApplication(), AD_TOTAL_ECPM);

        Log.e("ads","init localECpm  == "+ localECpm);

        if (!TextUtils.isEmpty(localECpm)) {
            mLocalAdECpm = new BigDecimal(localECpm);
        } else {
            mLocalAdECpm = new BigDecimal(0);
        }


        //首次游戏时间
        mFirstStartDate = AdsPrefers.getStringByKey(DeviceUtil.getApplication(), FIRST_INSTALL_DATE);
        if (TextUtils.isEmpty(mFirstStartDate)) {
            // Saved in "yyyy-MM-dd HH:mm:ss" with the default locale; getString2Date parses it
            // back with the same pattern.
            mFirstStartDate = getDate2String(new Date().getTime());
            AdsPrefers.setStringByKey(DeviceUtil.getApplication(),FIRST_INSTALL_DATE,mFirstStartDate);
        }



        //从配置中获取收益
        String initData = (String) AdsPrefersUtils.getParam(context, "key_ini_ad_config", "");
        if (!TextUtils.isEmpty(initData)) {
            Log.e("ads", "init data == " + initData);
            try {
                JSONObject jsonObject = new JSONObject(initData);
                // getString throws when remoteConfig is absent. The catch below handles that and
                // leaves the threshold at 0.0 and the event name null.
                String remoteConfig = jsonObject.getString("remoteConfig");
                if (!TextUtils.isEmpty(remoteConfig)){
                    JSONObject omNextDayArpu = new JSONObject(remoteConfig).optJSONObject("omNextDayArpu");
                    if (omNextDayArpu != null){
                        mAdConfigECpm = omNextDayArpu.optDouble("arpu",0.0d);
                        mUserEvent = omNextDayArpu.optString("eventName","");
                        Log.e("ads", "mAdTotalECpm == " + mLocalAdECpm + " mUserEvent = " + mUserEvent);
                    }
                }

            } catch (Exception e) {
                Log.e("ads", "UserEventManager json解析异常..." + e.getMessage());
            }
        }

    }


    //根据当前的ad 广告 判断是否大于指定收益,并且判断持续时间
    public void differentAdECpm(String ecpm) {
        // A non-numeric string throws NumberFormatException before the total changes, and nothing
        // here catches it.
        BigDecimal newECpm = new BigDecimal(ecpm);

        mLocalAdECpm = mLocalAdECpm.add(newECpm);
        double sumECpm = mLocalAdECpm.doubleValue();

        // Saves the sum as a double string; for example, adding 0.25 to a total of 0.1 saves
        // "0.35", which initData reads back on the next start.
        AdsPrefers.setStringByKey(DeviceUtil.getApplication(),AD_TOTAL_ECPM,String.valueOf(sumECpm));

        // If the saved start time fails to parse, getString2Date returns the current time, giving
        // a difference of 0 days.
        int differentDays = differentDays(new Date(getString2Date(mFirstStartDate)), new Date());

        // Fires only on the calendar day after the first start, for example first start on day 40
        // and now day 41, on the first call that day with the total at or above the threshold;
        // the stored flag keeps later calls from tracking it again.
        if (differentDays == 1 && sumECpm >= mAdConfigECpm) {
            Log.e("ads","满足条件 dayNumber = " + differentDays + " totalECpm = " + sumECpm);
            if (!TextUtils.isEmpty(mUserEvent) && TextUtils.isEmpty(AdsPrefers.getStringByKey(DeviceUtil.getApplication(), USER_EVENT_TRACKED))) {
                //呼出事件
                Analytics.instance().setTrackingEvent(mUserEvent);
                AdsPrefers.setStringByKey(DeviceUtil.getApplication(), USER_EVENT_TRACKED, mUserEvent);
            }
        }else {

            Log.e("ads","不满足条件 dayNumber = " + differentDays + " totalECpm = " + sumECpm);
        }
    }


    /**
     * 判断两个日期相差的天数
     *
     */
    public int differentDays(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);


        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        if (year1 != year2) {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                // Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by 400.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else {
                    timeDistance += 365;
                }
            }
            return timeDistance + (day2 - day1);
        } else {
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }


    /**
     * 功能：long类型转string类型
     */
    public String getDate2String(long timeStamp) {
        Date d = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(d);
    }


    /**
     * 功能：string类型转long类型,解析失败时返回当前时间
     */
    public long getString2Date(String str) {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            d = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

}
