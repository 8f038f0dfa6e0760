/*
 * Holds the string keys shared by the analytics code: event and parameter names, preference keys
 * and attribution values. Nested interfaces group them by use: Ads and SdkAds for ad show names,
 * Args for event and user-property argument names, and Enumeration for attribution sources. All
 * fields of an interface are implicitly public, static and final, so callers refer to them as, for
 * example, ThinkingConstants.Args.appId.
 */
package com.qq.analytics;

public interface ThinkingConstants {

    String eventType = "event_type";//事件类型
    String page = "page";//页面
    String eventName = "event_name";//事件名称
    String action = "action";
    String status = "status";
    String reason = "reason";
    String args = "args";
    String params = "params";
    String isNewSession = "is_newsession";

    String e_type = "e_type";

    String duration = "duration";

    /**
     * AnalyticsUtils also uses this as the preference key for the first-install flag, not only as
     * an event name.
     */
    String THINK_EVENT_INSTALL_APP = "THINK_EVENT_INSTALL_APP";//第一次安装
    String THINK_FIRST_INSTALL_DATE = "THINK_FIRST_INSTALL_DATE";//第一次安装时间
    String FIRST_OPEN_APP_TIME_Property = "FIRST_OPEN_APP_TIME_PROPERTY";//第一次打开app时间属性

    /**
     * Keys carry the plain ad_ prefix, one per ad format. Examples are splash, interstitial page,
     * interstitial, banner, native and reward.
     */
    interface Ads{
        String SPLASH_SHOW_COUNT = "ad_splash_show";
        String INTERSPAGE_SHOW_COUNT = "ad_interspage_show";
        String INTER_SHOW_COUNT = "ad_inters_show";
        String BANNER_SHOW_COUNT = "ad_banner_show";
        String NATIVE_SHOW_COUNT = "ad_native_show";
        String REWARD_SHOW_COUNT = "ad_reward_show";

    }

    /**
     * The same six formats as Ads, but with a kkad_ prefix. These keys therefore never collide
     * with the Ads ones.
     */
    interface SdkAds{
       String KK_SPLASH_SHOW = "kkad_splash_show";
       String KK_INTERPAGE_SHOW = "kkad_interpage_show";
       String KK_INTERS_SHOW = "kkad_inters_show";
       String KK_BANNER_SHOW = "kkad_banner_show";
       String KK_NATIVE_SHOW = "kkad_native_show";
       String KK_REWARD_SHOW = "kkad_reward_show";
    }
    
    /**
     * Argument and property names written into event and user-property JSON, such as the af_id
     * property set by Analytics2.
     */
    interface Args{
        String appId = "appid";
        String gpsAdId = "gps_adid";
        String AFId = "af_id";
        /**
         * The value is the generic "attribution_id", not a name tied to one attribution provider.
         */
        String AdjustAdId = "attribution_id";
        String imei = "imei";
        String caid = "caid";
        String adId = "adid";
        String deviceId= "device_id";
        String oaid= "oaid";
        String userId = "user_id";
        String distinctId = "distinct_id";

        String appVersion = "app_version";
        String packageName = "package";
        String appName = "app_name";
        String model ="model";
        String manufacturer ="manufacturer";
        String cpuType ="cpu_type";
        String languageCode = "language_code";
        String languageName = "language_name";

        
        String os = "os";
        String osVersion = "os_version";
        String deviceModel = "device_model";
        String screenHeight = "screen_height";
        String screenWidth = "screen_width";
        String screenScale = "screen_scale";
        String networkType = "network_type";
        String carrier = "carrier";
        String isPowersave = "is_powersave";
        String battery = "battery";
        String zoneOffset = "zone_offset";
        String cpuCount = "cpu_count";
        String cpu64bits = "cpu_64bits";
        String diskSpace = "disk_space";
        String tdiskSpace = "tdisk_space";
        String tMemory = "t_memory";
        String memory = "memory";
        String ip = "ip";
        String time = "time";
        String sessionId ="session_id";
        String sessionStep = "session_step";

        String country_code = "country_code";
        String abGroup = "ab_group";

        String serverTimestamp = "server_timestamp";//服务端时间戳
        String eventTimestamp = "event_timestamp";//客户端传入时间戳
        
        /**
         * The constant name and its string differ. The key actually sent is "tbsdk_version".
         */
        String sdk_version = "tbsdk_version";
        String isAdLocalTime = "is_adlocaltime";

        String sdkSource = "sdk_source";
        String eventCode = "event_code";
        /**
         * This holds the same string as installTime below, so both constants address the same
         * field.
         */
        String new_installTime = "install_time";
        String installCount = "install_count";
        String installTime = "install_time";//首次安装时间
        String reYunId = "ry_id";

        String attributionType = "attribution_type";//归因类型
        String attrAdgroup =  "attr_adgroup";//归因广告组
        String attrCampaign = "attr_campaign";
        String attrNetwork = "attr_network";//归因渠道
        String attrCreative = "attr_creative";//归因创意
    }

    /**
     * Values for the attribution source. Analytics2 passes AF to setAttributionType before
     * starting AppsFlyer.
     */
    interface Enumeration{
        String ReYun = "reyun";
        String AF = "af";
        String Adjust = "adjust";
    }
}
