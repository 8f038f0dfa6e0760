/*
 * Holds string constants shared across the SDK: state names that ad managers send to listeners and
 * through AdsCallbackCenter, event names, and keys for stored or reported values. Only constants
 * are declared. Most values equal their names, but several do not, so received strings must be
 * compared with the value, not the name.
 */
package com.qq.ads.constant;

public class AdsState {
    //广告的状态
    public static final String INIT_SUCCEED = "INIT_SUCCEED";
    public static final String INIT_FAIL = "INIT_FAIL";
    public static final String INIT_ADS = "INIT_ADS";


    public final static String SPLASH_REQUEST = "SPLASH_REQUEST";
    public final static String SPLASH_LOADED = "SPLASH_LOADED";
    public final static String SPLASH_FAILED = "SPLASH_FAILED";
    /**
     * The value is SPLASH_IMPRESSION, not SPLASH_SHOW. SplashManager sends it from onSplashClosed,
     * that is, once the splash has been closed.
     */
    public final static String SPLASH_SHOW = "SPLASH_IMPRESSION";
    public final static String SPLASH_CLICK = "SPLASH_CLICK";
    /**
     * The TK_SHOW_ constants carry short event_N values that differ from their names: 3 for
     * splash, 1 for banner, 5 for interstitial and 7 for reward.
     */
    public final static String TK_SHOW_SPLASH = "event_3";

    //Banner
    public final static String BANNER_LOADED = "BANNER_LOADED";
    public final static String BANNER_FAILED = "BANNER_FAILED";
    public final static String BANNER_CLICK = "BANNER_CLICK";
    public final static String BANNER_IMPRESSION = "BANNER_IMPRESSION";
    public final static String TK_SHOW_BANNER = "event_1";

    //Interspage 插屏
    public final static String INTERSPAGE_SHOW = "INTERSPAGE_SHOW";
    public final static String INTERSPAGE_LOADED = "INTERSPAGE_LOADED";
    public final static String INTERSPAGE_FAILED = "INTERSPAGE_FAILED";
    public final static String INTERSPAGE_CLOSE = "INTERSPAGE_CLOSE";
    public final static String INTERSPAGE_PLAY_ERROR = "INTERSPAGE_PLAY_ERROR";
    public final static String INTERSPAGE_OPEN = "INTERSPAGE_OPEN";
    public final static String INTERSPAGE_CLICK = "INTERSPAGE_CLICK";
    public final static String TK_SHOW_INTERSTITIAL = "event_5";

    //Interstitial 插屏
    public final static String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
    public final static String INTERSTITIAL_FAILED = "INTERSTITIAL_FAILED";
    public final static String INTERSTITIAL_SHOW = "INTERSTITIAL_SHOW";
    public final static String INTERSTITIAL_PLAY_ERROR = "INTERSTITIAL_PLAY_ERROR";
    public final static String INTERSTITIAL_OPEN = "INTERSTITIAL_OPEN";
    public final static String INTERSTITIAL_CLICK = "INTERSTITIAL_CLICK";
    public final static String INTERSTITIAL_CLOSE = "INTERSTITIAL_CLOSE";

    //Reward 激励
    public final static String REWARD_REQUEST = "REWARD_REQUEST";
    public final static String REWARD_LOADED = "REWARD_LOADED";
    public final static String REWARD_FAILED = "REWARD_FAILED";
    public final static String REWARD_SHOW = "REWARD_SHOW";
    public final static String REWARD_CLICK = "REWARD_CLICK";
    public final static String REWARD_OPEN = "REWARD_OPEN";
    public final static String REWARD_CLOSE = "REWARD_CLOSE";
    public final static String REWARD_COMPLETE = "REWARD_COMPLETE";
    public final static String REWARD_PLAY_ERROR = "REWARD_PLAY_ERROR";
    public final static String TK_SHOW_REWARD = "event_7";

    //FullScreenVideo
    public final static String FLAD_REQUEST = "FLAD_REQUEST";
    public final static String FLAD_OPEN = "FLAD_OPEN";
    public final static String FLAD_CLOSE = "FLAD_CLOSE";
    public final static String FLAD_FAILED = "FLAD_FAILED";
    public final static String FLAD_INIT_FAILED = "FLAD_INIT_FAILED";
    public final static String FLAD_LOADED = "FLAD_LOADED";

    //Native
    public final static String NATIVE_REQUEST = "NATIVE_REQUEST";
    public final static String NATIVE_LOADED = "NATIVE_LOADED";
    public final static String NATIVE_FAILED = "NATIVE_FAILED";
    public final static String NATIVE_OPEN = "NATIVE_OPEN";
    public final static String NATIVE_CLOSE = "NATIVE_CLOSE";
    public final static String NATIVE_IMPRESSION = "NATIVE_IMPRESSION";
    public final static String NATIVE_CLICK = "NATIVE_CLICK";

    public final static String LTV_IMPRESSION_DATA = "LTV_IMPRESSION_DATA";

    public static final String DEBUG_USER = "debug_user";

    /**
     * These values differ from the names: THINKING_USER_IDFA is stored as KKID, while the OAID and
     * IMEI keys match their names.
     */
    public static final String THINKING_USER_IDFA = "KKID";
    public static final String THINKING_USER_OAID = "OAID";
    public static final String THINKING_USER_IMEI = "IMEI";

    public static final String KK_CHANNEL_NAME = "kk_channel_name";
    public static final String KK_PACKAGE_NAME = "kk_packagename";
    public static final String GDPR_STATUS = "kk_gdpr_status";
    public static final String INSTALL_STORE = "install_store";

    public static final String SPLASH_IM_TIMES = "splash_im_times";
    public static final String INTER_IM_TIMES = "inter_im_times";
    public static final String BANNER_IM_TIMES = "banner_im_times";
    public static final String REWARD_IM_TIMES = "reward_im_times";

    /**
     * These keys are shorter than their names, such as times for LOAD_COUNT, state for LOAD_STATE
     * and type for NATIVE_TYPE.
     */
    public static final String LOAD_COUNT = "times";
    public static final String LOAD_STATE = "state";
    public static final String LOAD_TIME = "loadTime";
    public static final String DURATION = "duration";
    public static final String ERROR_CODE = "errorCode";
    public static final String IS_LOCAL_CONFIG = "isLocalConfig";
    public static final String IS_RECYCLE = "isRecycle";
    public static final String NATIVE_TYPE = "type";

    public static final String IMPRESSION_DATA = "ImpressionData";
    public static final String INVALID_USER_IMPRESSION = "INVALID_USER_IMPRESSION";

    /**
     * The value ad_type is the same key that thinkingTaskParams in SplashManager writes as a
     * literal.
     */
    public static final String KKAD_AD_TYPE = "ad_type";
    public static final String KKAD_REWARD_SHOW = "kkad_reward_show";
    public static final String KKAD_SPLASH_SHOW = "kkad_splash_show";
    public static final String KKAD_BANNER_SHOW = "kkad_banner_show";
    public static final String KKAD_INTERS_SHOW = "kkad_inters_show";
    public static final String KKAD_INTERSPAGE_SHOW = "kkad_interspage_show";
    public static final String KKAD_NATIVE_SHOW = "kkad_native_show";

}
