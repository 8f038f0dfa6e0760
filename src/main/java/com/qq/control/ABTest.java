/*
 * Assigns the app user to A/B test groups and publishes remote configuration values once
 * HttpConfigManager reports that its request succeeded. setAB() first flushes queued report
 * entries to QQSDKAnalytics, then the private ABTest() does one of two things. It either runs
 * every AbTest entry through isOpen and clcABData and every Config entry through getRemoteConfig,
 * or schedules TimeoutRunnable to call setAB() again one second later on the main looper until
 * tryTimes runs out. Group results and config values live in static maps mirrored to
 * Util_CommPrefers, so getAB and getRemoteConfigValue read memory first and then fall back to
 * values stored in earlier runs.
 */
package com.qq.control;

import android.os.Looper;
import android.text.TextUtils;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.constant.Util_Handler;
import com.qq.tools.documentfile.Util_File;
import com.qq.tools.encrypt.Util_GrayRule;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.gruoptest.abBean.AbTest;
import com.qq.tools.gruoptest.abBean.Config;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ABTest管理类
 */

public class ABTest {
    private final static String TAG = "ABTest";

    /**
     * Created on the first instance() call and returned by every later one.
     */
    private static ABTest ABTestInstance;
    /**
     * 999 marks "no override": clcABData uses this value in place of the computed rule id only
     * when it differs from 999 and the manifest flag DEBUG_MODEL reads true.
     */
    private static int userid = 999;
    private InitAbTestResult initAbTestResult;
    private Util_Handler.HandlerHolder mHandler;
    private TimeoutRunnable mTimeoutRunnable;
    /**
     * Names registered through changeAbResultNoset; init stores noset for these instead of their
     * computed group.
     */
    private List<String> nowTestName = new ArrayList<String>();
    /**
     * Config key to value, filled by getRemoteConfig and also written to preferences so
     * getRemoteConfigValue can fall back to them.
     */
    private static Map<String, String> mapConfig = new HashMap<String, String>();
    /**
     * Prefix for user-property keys; experiment "btn" is reported as "ab_btn".
     */
    private String ab_StartWords = "ab_";

    /**
     * 配置尚未拿到时的重试次数，每次间隔1秒.
     */
    public int tryTimes = 20;


    /**
     * Experiment name to the name() of an ABNums constant, read back with ABNums.valueOf.
     */
    public static Map<String, String> mABNumbers = new HashMap<String, String>();

    public static ABTest instance(){
        if (ABTestInstance == null){
            ABTestInstance = new ABTest();
        }
        return ABTestInstance;
    }
    public static int getUserid() {
        return userid;
    }

    public static void setUserid(int userid) {
        ABTest.userid = userid;
    }
    public void setInitAbTestResult(InitAbTestResult initAbTestResult){
        this.initAbTestResult = initAbTestResult;
    }

    /**
     * The rule id only matters through the debug override in clcABData.
     */
    public void setRuleId(int rule_id){
        setUserid(rule_id);
    }

    /**
     * Public entry point, also re-entered by TimeoutRunnable on each retry. Each queued map has a
     * Boolean success flag as key and a payload string as value, and each pair is logged as one
     * event before the list is cleared. If logging throws, the list stays uncleared and a -100
     * report is sent instead. ABTest() sits in its own try so a reporting failure never blocks
     * assignment.
     */
    public void setAB(){
        if (HttpConfigManager.getSingleInstance().getmABReportList().size() != 0){
            try {
                List<Map<Boolean, String>> maplist = HttpConfigManager.getSingleInstance().getmABReportList();
                for (Map<Boolean, String> map : maplist){
                    Set<Boolean> set = map.keySet();
                    for(Boolean success : set){
                        Util_Loggers.LogE("setAB ket = " + success + " _ " + map.get(success));
                        QQSDKAnalytics.instance().logTaskEventWithPage("abtest", "content", "result", success, map.get(success));
                    }
                }
                HttpConfigManager.getSingleInstance().getmABReportList().clear();
            } catch (Exception e){
                reportDuration(false, -100, e.getMessage());
                Util_Loggers.LogE(TAG + "\u6570\u636e\u5bf9\u6bd4\u5f02\u5e38==" + e);
            }
        }
        try {
            ABTest();
        }catch (Exception e){
            Util_Loggers.LogE("Config\u6570\u636e\u5206\u914d\u5f02\u5e38==" + e);
        }
    }

    private void reportDuration(boolean resultStates, int code, String msg){

        // Elapsed time since HttpConfigManager recorded its request; for example 2500 ms is
        // reported as 2.5 seconds.
        long duration = System.currentTimeMillis() - HttpConfigManager.getSingleInstance().getRequestTime();
        Util_Loggers.LogE("resultStates" + resultStates + "code" + code + "msg" + msg + "duration" + duration);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("duration" , ((float)duration) / 1000);
            jsonArray.put(jsonObject);
        }catch (Exception e){
            Util_Loggers.LogE("jsonput\u6570\u636e\u5f02\u5e38==" + e);
        }
        // The payload is a one-element JSON array holding code, msg and duration.
        QQSDKAnalytics.instance().logTaskEventWithPage("abtest", "content", "result", resultStates, jsonArray.toString());
    }

    private void ABTest(){
        // Returns early only when config is disabled and the domain is empty as well; either one
        // being set lets processing go on.
        if (!ConfigurationList.getJsonRootBean().isEnableConfig() && TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getDomain())){
            return;
        }

        if(HttpConfigManager.getSingleInstance().isInitABSuccess()){
            Util_Loggers.LogE("isInitABSuccess\u62ff\u5230\u7f51\u7edc\u8bf7\u6c42\u7ed3\u679c\uff01\uff01");
            // Cancels any pending retry so polling stops once the data has arrived.
            removeTimeout();
            JSONObject userAbData = new JSONObject();
            for(int i = 0; i < HttpConfigManager.getTestConfigBean().getAbTest().size();i++){
                Util_Loggers.LogE("\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01---init");
                init(HttpConfigManager.getTestConfigBean().getAbTest().get(i), userAbData);
            }
            // Sent only when at least one experiment produced a new group other than noset.
            if(userAbData.length() > 0){
                QQSDKAnalytics.instance().setUserProperty(userAbData, false);
            }
            getRemoteConfig();
            // The callback fires only after both group assignment and remote config have run.
            if (null != initAbTestResult){
                initAbTestResult.initAbTestSuccess();
            }
        }else {
            Util_Loggers.LogE("\u9996\u6b21\u83b7\u53d6\u83b7\u53d6\u914d\u7f6e\u4e3a\u7a7a\uff0c\u5f00\u59cb\u5012\u8ba1\u65f6\u7b49\u5f85\u7ed3\u679c\uff01\uff01");
            ABTimerStart();
        }
    }

    private void ABTimerStart(){
        // Decrementing before the check means that, starting from 20, calls 1 to 20 each schedule
        // a retry and the 21st call (tryTimes -1) gives up with code 9998.
        --tryTimes;
        if(tryTimes < 0){
            reportDuration(false, 9998, "time over");
            Util_Loggers.LogE("\u5012\u8ba1\u65f6\u6b21\u6570\u7528\u5b8c\uff0ctime over\uff01\uff01");
            removeTimeout();
            return;
        }
        // A 502 also triggers a fresh request through ToolsUtil.initAB, in addition to the polling
        // below.
        if (HttpConfigManager.getSingleInstance().responseCode == 502){
            Util_Loggers.LogE("responseCode == 502\uff0c\u6211\u4eec\u89c9\u5f97\u6ca1\u7f51\u5c31\u7ee7\u7eed\u7f51\u7edc\u8bf7\u6c42\u4e00\u6b21\uff01\uff01");
            ToolsUtil.initAB();
        }


        // A retry is posted only when config is enabled and responseCode is not 9999. Otherwise
        // nothing is scheduled, and waiting ends without the "time over" report.
        if (ConfigurationList.getJsonRootBean().isEnableConfig() && HttpConfigManager.getSingleInstance().responseCode != 9999){
            Util_Loggers.LogE("\u9996\u6b21\u83b7\u53d6\u83b7\u53d6\u914d\u7f6e\u4e3a\u7a7a\uff0c\u5f00\u59cb\u8ba1\u65f6\uff01\uff01");
            // One main-looper handler serves every retry, so the old runnable can be removed
            // first to keep a single pending poll.
            if (null == mHandler) {
                mHandler = new Util_Handler.HandlerHolder(null, Looper.getMainLooper());
            }
            if (null != mTimeoutRunnable) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
            mTimeoutRunnable = new TimeoutRunnable();
            mHandler.postDelayed(mTimeoutRunnable, 1000L);
        }
    }

    /**
     * Also drops the reference, so the next ABTimerStart builds a fresh runnable.
     */
    protected void removeTimeout() {
        if (null != mHandler && null != mTimeoutRunnable) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
        mTimeoutRunnable = null;
    }


    /**
     * Reassigns an experiment only when nothing is stored for it (getOldAB gives noset) or when
     * recover is 1. The result is saved through setAB only when it differs from the old group. A
     * noset result is saved but never added to userAbData.
     */
    private void init(AbTest abTest, JSONObject userAbData){
        boolean needChange = isOpen(abTest);
        Util_Loggers.LogE("needChange\uff0c\u662f\u5426\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01" + needChange);
        if (needChange){
            String name = abTest.getExName();
            CommonConstants.ABNums iOld = getOldAB(name);
            Util_Loggers.LogE("setAB\uff0c\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01---init iOld==="+iOld);
            if(CommonConstants.ABNums.noset.equals(iOld) || abTest.getRecover() == 1){
                CommonConstants.ABNums iNew =  clcABData(abTest);
                if(iOld != iNew){
                    Util_Loggers.LogE("setAB***start"+name+iNew);
                    // clcABData has already written the computed group to preferences, and setAB
                    // then overwrites that entry with noset for registered names.
                    if(nowTestName.contains(name)){
                        iNew = CommonConstants.ABNums.noset;
                    }
                    setAB(name, iNew);
                    if(! iNew.equals(CommonConstants.ABNums.noset)){
                        Util_Loggers.LogE("userAbData.put***start"+name+iNew);
                        try {
                            userAbData.put(ab_StartWords+name,iNew.name());
                        }catch (Exception e){
                            Util_Loggers.LogE("userAbData put \u5f02\u5e38");
                        }
                    }
                }
            }
        }
    }

    /**
     * An inner class so run() can call the outer setAB(); it is posted to the main looper, so
     * retries run on the UI thread.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            Util_Loggers.LogE("TimeoutRunnable 1\u79d2\u8d85\u65f6\u7ed3\u675f..setAB,\u7b2c" + tryTimes + "\u6b21");
            setAB();
        }
    }

    /**
     * Writes both the map and preferences, so the value survives restarts and getRemoteConfigValue
     * can fall back to it.
     */
    private void setMapConfig(String key, String value){
        if(mapConfig != null){
            mapConfig.put(key, value);
        }
        Util_Loggers.LogE("setRemoteConfig\u7ed3\u679c===configKey\uff1a" + key + "\uff0c\u7ed3\u679c\uff1a" + mapConfig.get(key));
        Util_CommPrefers.putString(key, value);
    }


    /**
     * Looks up the in-memory map first, then a non-empty preference, and returns "" when neither
     * holds the key. Whenever HttpConfigManager has not succeeded, it returns the literal "noinit"
     * even if a cached value exists.
     */
    public String getRemoteConfigValue(String configKey){

        String value = "";
        if(mapConfig != null && mapConfig.containsKey(configKey)){
            value = mapConfig.get(configKey);
        }else if(!TextUtils.isEmpty(Util_CommPrefers.getStringByKey(configKey))){
            value = Util_CommPrefers.getString(configKey, "");
        }
        if(! HttpConfigManager.getSingleInstance().isInitABSuccess()){
            return "noinit";
        }
        return value;
    }

    /**
     * For each Config, dealWithCondition runs before getDefault_value is read, and the stringified
     * value is stored under the config key.
     */
    private void getRemoteConfig(){
        if(HttpConfigManager.getTestConfigBean().getConfig() != null){
            for (int i = 0; i < HttpConfigManager.getTestConfigBean().getConfig().size(); i++){
                Config config = HttpConfigManager.getTestConfigBean().getConfig().get(i);
                Util_Loggers.LogE("RemoteConfig\uff0c\u8fdb\u884cRemoteConfig\u6821\u9a8c\uff01\uff01---init" + config.toString());
                config.dealWithCondition();
                String configKey = config.getKey();
                String defaultValue = config.getDefault_value().toString();
                setMapConfig(configKey, defaultValue);
                Util_Loggers.LogE("RemoteConfig\u6821\u9a8c\u7ed3\u679c\uff01\uff01configKey=====" + configKey + "defaultValue=====" + defaultValue);
            }
        }else {
            Util_Loggers.LogE("RemoteConfig\u8bf7\u6c42\u7ed3\u679c\u4e3a\u7a7a\uff01\uff01\u4e0d\u8fdb\u884c\u5206\u914d\uff01\uff01");
        }
    }


    /**
     * Checks filters in a fixed order, and the first failing one returns false. The system country
     * is wrapped in commas and searched in the configured list: "US" becomes ",US,", which matches
     * ",US,CA," but not "US,CA". EQ requires a match and NE requires none, while any other compare
     * type applies no country filter.
     */
    private boolean isOpen(AbTest abTest) throws NullPointerException{
        Util_Loggers.LogE("\u4e0b\u62c9\u5230\u7684\u662f===="+abTest.getCountryCode()+"\u672c\u5730\u7684\u662f==="+ToolsUtil.getSystemCountry()+"\u5224\u65ad\u6761\u4ef6=="+abTest.getCountryCompareType());
        if (!TextUtils.isEmpty(abTest.getCountryCompareType())) {
            String configCountryCode = abTest.getCountryCode();
            if (!TextUtils.isEmpty(configCountryCode)) {
                String countryCode = "," + ToolsUtil.getSystemCountry() + ",";
                switch (abTest.getCountryCompareType()) {
                    case "EQ": {
                        if (!configCountryCode.contains(countryCode)) {
                            Util_Loggers.LogE("EQ===="+configCountryCode+"EQ==="+countryCode);
                            return false;
                        }
                        break;
                    }
                    case "NE": {
                        if (configCountryCode.contains(countryCode)) {
                            Util_Loggers.LogE("NE===="+configCountryCode+"NE==="+countryCode);
                            return false;
                        }
                        break;
                    }
                }
            }
        }

        if(abTest.getOpen() == 0){
            return false;
        }

        // With newUser 1, the preference IS_ABTEST_NEWUEER must be true; a missing key counts as
        // true.
        if(abTest.getNewUser() == 1){
            if(!Util_CommPrefers.getBoolean("IS_ABTEST_NEWUEER", true)){
                return false;
            }
        }

        // The configured platform must contain "android", ignoring case.
        if(!ConfigurationList.getJsonRootBean().getPlatform().toLowerCase(Locale.ROOT).contains("android")){
            return false;
        }

        // Versions are encoded as major*1000000 + minor*1000 + patch, so "2.5.13" becomes 2005013.
        // Only the first three parts count, and either version having fewer than three parts skips
        // the check. A non-numeric part throws NumberFormatException, which leaves isOpen and is
        // caught by the try around ABTest() in setAB().
        if(abTest.getVer().length() > 0){
            int appVer = 0;
            String[] verSp = ToolsUtil.getVersionName().split("\\.");
            if(verSp.length >= 3){
                appVer = Integer.parseInt(verSp[0]) * 1000000 +
                        Integer.parseInt(verSp[1]) * 1000 +
                        Integer.parseInt(verSp[2]);
                if (abTest.getVerComparator().length() > 0){
                    String testVer = abTest.getVer();
                    String comparator = abTest.getVerComparator();
                    String[] verTestSp = testVer.split("\\.");
                    if(verTestSp.length >= 3){
                        int testVerNumber = Integer.parseInt(verTestSp[0]) * 1000000 +
                                Integer.parseInt(verTestSp[1]) * 1000 +
                                Integer.parseInt(verTestSp[2]);
                        // greater, less, eq, ge and le compare the app version with the test
                        // version. "all" and any unknown comparator impose no version limit.
                        switch (comparator){
                            case "greater": {
                                if (appVer <= testVerNumber) {
                                    return false;
                                }
                                break;
                            }
                            case "less": {
                                if (appVer >= testVerNumber) {
                                    return false;
                                }
                                break;
                            }

                            case "eq": {
                                if (appVer != testVerNumber) {
                                    return false;
                                }
                                break;
                            }
                            case "ge": {
                                if (appVer < testVerNumber) {
                                    return false;
                                }
                                break;
                            }

                            case "le": {
                                if (appVer > testVerNumber) {
                                    return false;
                                }
                                break;
                            }
                            case "all":{
                                Util_Loggers.LogE("ABTEST\u7248\u672c\u53f7\u4e0d\u505a\u9650\u5236");
                                break;
                            }
                            default:{
                                Util_Loggers.LogE("ABTEST\u7248\u672c\u53f7\u4e0d\u505a\u9650\u5236");
                                break;
                            }
                        }
                    }
                }

            }
        }
        // Passes when the app channel name contains the configured channel as a substring.
        if(abTest.getChannel().length() > 0){
            String testChannel = abTest.getChannel();
            if(!ToolsUtil.getChannelName().contains(testChannel)){
                return false;
            }
        }

        // Start passes when now is at or after the parsed start time.
        if(abTest.getSTime().length() > 0){
            long selectTime = Util_Time.stringToLong(abTest.getSTime(), "yyyy-MM-dd");
            if(System.currentTimeMillis() < selectTime){
                return false;
            }
        }
        // End passes when now is at or before the parsed end time, and this is the last filter, so
        // its result is returned directly.
        if(abTest.getETime().length() > 0){
            long selectTime = Util_Time.stringToLong(abTest.getETime(), "yyyy-MM-dd");
            return System.currentTimeMillis() <= selectTime;
        }
        return true;
    }


    /**
     * Same lookup as getAB but without the noinit case, so init sees noset whenever nothing is
     * stored.
     */
    private CommonConstants.ABNums getOldAB(String exName){
        if(mABNumbers != null && mABNumbers.containsKey(exName)){
            return CommonConstants.ABNums.valueOf(mABNumbers.get(exName));
        }
        else if(! TextUtils.isEmpty(Util_CommPrefers.getStringByKey(exName))){
            return CommonConstants.ABNums.valueOf(Util_CommPrefers.getString(exName, ""));
        }
        return CommonConstants.ABNums.noset;
    }

    /**
     * A group stored in memory or in preferences wins even before the current request succeeds.
     * noinit is returned only when nothing is stored and the request has not succeeded.
     */
    public CommonConstants.ABNums getAB(String exName){
        if(mABNumbers != null && mABNumbers.containsKey(exName)){
            return CommonConstants.ABNums.valueOf(mABNumbers.get(exName));
        }
        else if(! TextUtils.isEmpty(Util_CommPrefers.getStringByKey(exName))){
            return CommonConstants.ABNums.valueOf(Util_CommPrefers.getString(exName, ""));
        }else if(! HttpConfigManager.getSingleInstance().isInitABSuccess()){
            return CommonConstants.ABNums.noinit;
        }
        return CommonConstants.ABNums.noset;
    }

    /**
     * Duplicates are ignored, and the name affects only init passes that run after this call.
     */
    public void changeAbResultNoset(String testName){
        if(!nowTestName.contains(testName)){
            nowTestName.add(testName);
        }
    }

    /**
     * Stores the enum's name() in both the map and preferences under the experiment name.
     */
    private void setAB(String eXname, CommonConstants.ABNums states){
        if(mABNumbers != null){
            mABNumbers.put(eXname, states.name());
        }
        Util_Loggers.LogE("setAB\u7ed3\u679c===\u5b9e\u9a8c\u540d\uff1a"+eXname+"\uff0c\u5206\u7ec4\u7ed3\u679c\uff1a"+mABNumbers.get(eXname));
        Util_CommPrefers.putString(eXname, states.name());
    }

    /**
     * Maps a rule id to a group index i, and ABNums.values()[i] is the group, so enum order
     * defines group meaning. The range scheme runs when getGroupName is non-empty and getGroupArg
     * splits on "-" into exactly two parts, with the rule id seeded by the group name; otherwise
     * the flat scheme is seeded by exName. Each hit is also written to preferences, and no hit
     * stores and returns noset.
     */
    private CommonConstants.ABNums clcABData(AbTest abTest){
        int userId;
        boolean debugModel = Util_File.readValueFromManifestForBool(ToolsUtil.getApplication(), "DEBUG_MODEL");
        if (abTest.getArg().length() > 0) {
            String[] args = abTest.getArg().split(",");
            String[] groupArg = new String[0];
            if (! TextUtils.isEmpty(abTest.getGroupName())) {
                groupArg = abTest.getGroupArg().split("-");
            }
            if (groupArg.length == 2) {
                userId = Util_GrayRule.getRuleId(abTest.getRandom(), abTest.getGroupName());
                if (getUserid() != 999 && debugModel) {
                    userId = getUserid();
                }
                Util_Loggers.LogE("setAB\uff0c\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01---clcABData gUserId===" + userId);
                // Holds the [start, end) slice computed for each arg; a slice is filled only when
                // the loop reaches it.
                int[][] randomArr = new int[args.length][2];
                int min = Integer.parseInt(groupArg[0]);
                int max = Integer.parseInt(groupArg[1]);
                int avr = max - min;
                for (int i = 0; i < args.length; i++) {
                    int newArg = Integer.parseInt(args[i]);
                    // Each arg is a percentage of the span max-min, truncated by integer division.
                    // For groupArg "0-999" with arg "50,50": avr is 999, the first slice is
                    // [0,499), and the second is [499,998).
                    int newMax = (avr * newArg) / 100 + min;
                    randomArr[i][0] = min;
                    randomArr[i][1] = newMax;
                    // The next slice starts where this one ended, so slices are contiguous and
                    // each arg sets only its own width.
                    min = newMax;
                    if (userId >= randomArr[i][0] && userId < randomArr[i][1]) {
                        CommonConstants.ABNums status = CommonConstants.ABNums.values()[i];
                        Util_CommPrefers.putString(abTest.getExName(), status.name());
                        Util_Loggers.LogE("setAB\uff0c\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01-gUserId--clcABData===" + status.name());
                        return status;
                    }
                }
            } else {
                userId = Util_GrayRule.getRuleId(abTest.getRandom(), abTest.getExName());
                if (getUserid() != 999 && debugModel) {
                    userId = getUserid();
                }
                Util_Loggers.LogE("setAB\uff0c\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01---clcABData userId===" + userId);
                // In the flat scheme, args are absolute widths starting at 0, so "30,70" gives
                // [0,30) and [30,100).
                int min = 0;
                for (int i = 0; i < args.length; i++) {
                    int max = min + Integer.parseInt(args[i]);
                    if (userId >= min && userId < max) {
                        CommonConstants.ABNums status = CommonConstants.ABNums.values()[i];
                        Util_CommPrefers.putString(abTest.getExName(), status.name());
                        Util_Loggers.LogE("setAB\uff0c\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01-userId--clcABData===" + status.name());
                        return status;
                    }
                    min = max;
                }
            }
        }
        Util_Loggers.LogE("setAB\uff0c\u8fdb\u884cabtest\u6821\u9a8c\uff01\uff01---clcABData noset");
        Util_CommPrefers.putString(abTest.getExName(), CommonConstants.ABNums.noset.name());
        return CommonConstants.ABNums.noset;
    }

    /**
     * The callback set by setInitAbTestResult and invoked once ABTest() has assigned groups and
     * loaded remote config.
     */
    private interface InitAbTestResult {
        void initAbTestSuccess();
    }

}
