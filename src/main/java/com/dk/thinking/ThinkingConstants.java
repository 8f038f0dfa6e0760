/*
 * Holds the string keys of the analytics layer: event names, property keys and a few tag values.
 * Fields of an interface are implicitly public static final, so the nested Ads, SdkAds, Args and
 * Enumeration interfaces only group names, read as ThinkingConstants.Args.adId and so on. The
 * string values, not the Java names, are what appear in stored data. Changing a value therefore
 * changes the key wherever that constant is used.
 */
package com.dk.thinking;

public interface ThinkingConstants {

    /**
     * The value equals the constant name, as with THINK_FIRST_INSTALL_APP below; renaming the
     * field does not change the key.
     */
    String THINK_EVENT_INSTALL_APP = "THINK_EVENT_INSTALL_APP";

    /**
     * 第一次安装应用
     */
    String THINK_FIRST_INSTALL_APP = "THINK_FIRST_INSTALL_APP";

    /**
     * Ad show event names with the "ad_" prefix; SdkAds below holds the matching "kkad_" names.
     */
    interface Ads {
        String SPLASH_SHOW_COUNT = "ad_splash_show";

        String INTER_SHOW_COUNT = "ad_inters_show";

        String BANNER_SHOW_COUNT = "ad_banner_show";

        String INTERSPAGE_SHOW_COUNT = "ad_interspage_show";

        String NATIVE_SHOW_COUNT = "ad_native_show";

        String REWARD_SHOW_COUNT = "ad_reward_show";
    }

    interface SdkAds {
        String KK_SPLASH_SHOW = "kkad_splash_show";

        String KK_INTERS_SHOW = "kkad_inters_show";

        String KK_BANNER_SHOW = "kkad_banner_show";

        String KK_INTERPAGE_SHOW = "kkad_interpage_show";

        String KK_NATIVE_SHOW = "kkad_native_show";

        String KK_REWARD_SHOW = "kkad_reward_show";
    }

    /**
     * Most keys are the Java name in snake case, but several differ. installTime is
     * "tb_install_time" while new_installTime is "install_time". sdk_version is "tbsdk_version",
     * packageName is "package", reYunId is "ry_id" and AdjustAdId is "attribution_id".
     */
    interface Args {
        String distinctId = "distinct_id";

        String deviceModel = "device_model";

        String isAdLocalTime = "is_adlocaltime";

        String cpuCount = "cpu_count";

        String isPowersave = "is_powersave";

        String memory = "memory";

        String tMemory = "t_memory";

        String tdiskSpace = "tdisk_space";

        String diskSpace = "disk_space";

        String battery = "battery";

        String installCount = "install_count";

        String abGroup = "ab_group";

        String imei = "imei";

        String adId = "adid";

        String model = "model";

        String carrier = "carrier";

        String cpu64bits = "cpu_64bits";

        String networkType = "network_type";

        String appId = "appid";

        String appName = "app_name";

        String manufacturer = "manufacturer";

        String installTime = "tb_install_time";

        String attributionType = "attribution_type";

        String attrCampaign = "attr_campaign";

        String attrCreative = "attr_creative";

        String attrAdgroup = "attr_adgroup";

        String attrNetwork = "attr_network";

        String screenHeight = "screen_height";

        String screenWidth = "screen_width";

        String userId = "user_id";

        String deviceId = "device_id";

        String caid = "caid";

        String os = "os";

        String sessionId = "session_id";

        String time = "time";

        String osVersion = "os_version";

        String sdk_version = "tbsdk_version";

        String appVersion = "app_version";

        String sessionStep = "session_step";

        String packageName = "package";

        String reYunId = "ry_id";

        String gpsAdId = "gps_adid";

        String AFId = "af_id";
        /**
         * 维度adjust_id
         */
        String AdjustAdId = "attribution_id";

        /**
         * 包体内获取的 oaid
         */
        String oaid = "oaid";

        /**
         * 服务端事件时间戳
         */
        String serverTimestamp = "server_timestamp";
        /**
         * 包体事件时间戳
         */
        String eventTimestamp = "event_timestamp";

        String languageCode = "language_code";

        String languageName = "language_name";

        String cpuType = "cpu_type";

        String screenScale = "screen_scale";
        /**
         * 时区
         */
        String zoneOffset = "zone_offset";

        /**
         * 事件code
         */
        String eventCode = "event_code";

        /**
         * 事件来源
         */
        String sdkSource = "sdk_source";

        String ip = "ip";

        String new_installTime = "install_time";

        String country_code = "country_code";
    }

    /**
     * Short lowercase tag values rather than property keys, one per named id source.
     */
    interface Enumeration {
        /**
         * af id
         */
        String AF = "af";
        /**
         * adjust id
         */
        String Adjust = "adjust";

        /**
         * 热云 id
         */
        String ReYun = "reyun";

    }

    String action = "action";

    String status = "status";

    String isNewSession = "is_newsession";

    String duration = "duration";

    String page = "page";

    String eventName = "event_name";

    /**
     * 事件属性
     */
    String params = "params";

    /**
     * 事件参数
     */
    String args = "args";

    /**
     * Same text as CrashHandler.KEY_CRASH_REASON, but the two are separate constants and must be
     * kept equal by hand.
     */
    String reason = "reason";

    String e_type = "e_type";

    String eventType = "event_type";

    String FIRST_OPEN_APP_TIME_Property = "FIRST_OPEN_APP_TIME_PROPERTY";
}
