package com.qq.tools.obtainconfig.configBean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

/**
 * Holds the parsed SDK config and checks its entries before a part starts with them.
 */
public class ConfigurationList {
    /**
     * Never null: it starts empty, and parse stores an empty root whenever parsing gives nothing.
     */
    private static JsonRootBean jsonRootBean = new JsonRootBean();

    /**
     * Parses the config JSON; a text that does not parse leaves an empty config, so every part
     * stays off.
     */
    public static void parse(String json) {
        JsonRootBean root = null;
        try {
            // Gson answers null for null or empty text. Both that and a throw end as a new empty
            // root, so a failed parse never keeps the previous config.
            root = new Gson().fromJson(json, JsonRootBean.class);
        } catch (Exception e) {
            Util_Loggers.LogE("config parse error: " + e);
        }
        jsonRootBean = root == null ? new JsonRootBean() : root;
    }

    public static JsonRootBean getJsonRootBean() {
        return jsonRootBean;
    }

    public static boolean checkEventTracking(Thinking thinking) {
        // All three texts must be non-empty; a null thinking gives false, not a throw.
        return thinking != null && !TextUtils.isEmpty(thinking.getAppName())
                && !TextUtils.isEmpty(thinking.getAppId()) && !TextUtils.isEmpty(thinking.getUrl());
    }

    /**
     * Every entry needs a type, as the callers read each one's.
     */
    public static boolean checkAttribution(Attribution attribution) {
        if (attribution == null || attribution.getList() == null || attribution.getList().isEmpty()) {
            return false;
        }
        for (AttributionList entry : attribution.getList()) {
            // One bad entry, null included, rejects the whole list.
            if (entry == null || TextUtils.isEmpty(entry.getType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts an entry with a type and an app key, and stores its app key and ad unit ids for the
     * ad managers.
     */
    public static boolean checkAds(AdsList ads) {
        if (ads == null || TextUtils.isEmpty(ads.getType()) || TextUtils.isEmpty(ads.appKey)) {
            // A rejected entry stores nothing, so ids from an earlier accepted entry stay in the
            // preferences.
            return false;
        }
        Util_CommPrefers.putString(Util_CommPrefers.ADS_APP_KEY, ads.appKey);
        // Ids are written even when null. SharedPreferences treats putString of null as a remove,
        // so the getters then read "".
        Util_CommPrefers.putString(Util_CommPrefers.AD_REWARD_ID, ads.rewardId);
        Util_CommPrefers.putString(Util_CommPrefers.AD_REWARD_ID1, ads.rewardId1);
        Util_CommPrefers.putString(Util_CommPrefers.AD_REWARD_ID2, ads.rewardId2);
        Util_CommPrefers.putString(Util_CommPrefers.AD_REWARD_ID3, ads.rewardId3);
        Util_CommPrefers.putString(Util_CommPrefers.AD_INTERSTITIAL_ID, ads.interstitialId);
        Util_CommPrefers.putString(Util_CommPrefers.AD_INTERSTITIAL_ID1, ads.interstitialId1);
        Util_CommPrefers.putString(Util_CommPrefers.AD_BANNER_ID, ads.bannerId);
        Util_CommPrefers.putString(Util_CommPrefers.AD_SPLASH_ID, ads.splashId);
        Util_CommPrefers.putString(Util_CommPrefers.AD_NATIVE_ID, ads.nativeId);
        return true;
    }
}
