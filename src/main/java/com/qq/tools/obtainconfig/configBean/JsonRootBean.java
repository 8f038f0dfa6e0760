package com.qq.tools.obtainconfig.configBean;

/**
 * Root of the SDK config asset.
 */
public class JsonRootBean {
    /**
     * Gson fills only the keys present; a missing key leaves false or null here.
     */
    private boolean cn;
    private boolean gp;
    /**
     * With enableConfig and a domain, the A/B and remote config is requested from the domain.
     */
    private boolean enableConfig;
    private String domain;
    private String platform;
    /**
     * True: the ads entry is picked by the app's CHANNEL_NAME; false: the first entry is used.
     */
    private boolean channelOpen;
    private Thinking thinking;
    private Attribution attribution;
    /**
     * Null when the config has no ads entry.
     */
    private Ads ads;
    /**
     * Address of the purchase verification server (HttpAfManager).
     */
    private String iapVerifyUrl;

    public boolean isCn() {
        return cn;
    }

    public boolean isGp() {
        return gp;
    }

    public boolean isEnableConfig() {
        return enableConfig;
    }

    public String getDomain() {
        return domain;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isChannelOpen() {
        return channelOpen;
    }

    public Thinking getThinking() {
        return thinking;
    }

    public Attribution getAttribution() {
        return attribution;
    }

    public Ads getAds() {
        return ads;
    }

    public String getIapVerifyUrl() {
        return iapVerifyUrl;
    }
}
