package com.qq.tools;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dk.thinking.DeviceUtil;
import com.qq.control.ABTest;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.documentfile.Util_File;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;

import java.util.Locale;
import java.util.Map;

/**
 * SDK-wide helpers: the application context and the config load.
 */
public class ToolsUtil {
    /**
     * The SDK config that ships in the app's assets.
     */
    public static final String CONFIG_FILE = "sdk_config.json";
    private static Application application;

    /**
     * Keeps the application context, loads the config asset, starts the A/B and remote-config
     * request and the group assignment that waits for it.
     */
    public static void initConfig(Context context) {
        // The application context is kept, not the caller's context. getPackageName and
        // getChannelName use it, so initConfig must run before them.
        application = (Application) context.getApplicationContext();
        // The config is parsed before initAB, which reads the parsed root bean.
        ConfigurationList.parse(DeviceUtil.getJsonStr(CONFIG_FILE, context));
        initAB();
        // setAB comes after the request has started, and waits for its reply.
        ABTest.instance().setAB();
    }

    /**
     * Requests the A/B and remote config when the config enables it and names the domain.
     */
    public static void initAB() {
        // With the config off or no domain, no request is made and HttpConfigManager never gets a
        // reply.
        if (ConfigurationList.getJsonRootBean().isEnableConfig()
                && !TextUtils.isEmpty(ConfigurationList.getJsonRootBean().getDomain())) {
            HttpConfigManager.getSingleInstance().requestConfig(ConfigurationList.getJsonRootBean().getDomain());
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean getChannelOpen() {
        return ConfigurationList.getJsonRootBean().isChannelOpen();
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    /**
     * "" if it can't be read.
     */
    public static String getVersionName() {
        String name = DeviceUtil.getVersionName();
        return name == null ? "" : name;
    }

    /**
     * The manifest's CHANNEL_NAME, "" if missing.
     */
    public static String getChannelName() {
        return Util_File.readValueFromManifestToString(application, "CHANNEL_NAME");
    }

    /**
     * Upper-case ISO country code of the device locale.
     */
    public static String getSystemCountry() {
        // Locale.ROOT keeps the upper-casing the same whatever the device language. The result is
        // "" when the locale has no country.
        return Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
    }

    public static String getDistinctid() {
        return QQSDKAnalytics.instance().getDistinctId();
    }

    /**
     * The ad network's name by its mediation id, "" for one not listed.
     */
    public static String getNetworkNameFromId(int id) {
        // An id not listed, 0 included, gives "".
        switch (id) {
            case 1:
                return "Mintegral";
            case 9:
                return "Sigmob";
            case 13:
                return "Pangle";
            case 16:
                return "TencentAd";
            case 19:
                return "Kuaishou";
            case 21:
                return "Baidu";
            case 22:
                return "CSJ";
            default:
                return "";
        }
    }

    /**
     * The CSJ ad unit id from an impression's network options, "" if absent.
     */
    public static String getCsjAdUnitId(Map<String, Object> options) {
        // Null options or a missing key give "". Any other value goes through toString.
        Object id = options == null ? null : options.get("adUnitId");
        return id == null ? "" : id.toString();
    }
}
