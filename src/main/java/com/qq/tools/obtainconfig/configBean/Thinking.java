package com.qq.tools.obtainconfig.configBean;

/**
 * The analytics (ThinkingData) entry: app name, app id and the receiver URL.
 */
public class Thinking {
    private String appName;
    /**
     * ConfigurationList.checkEventTracking fails if any of the three is null or empty.
     */
    private String appId;
    private String url;

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getUrl() {
        return url;
    }
}
