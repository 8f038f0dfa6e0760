package com.qq.tools.obtainconfig.configBean;

/**
 * One ads platform entry: its type, the channel it serves, the platform app key and the ad unit
 * ids, which ConfigurationList.checkAds stores for the ad managers.
 */
public class AdsList {
    private String type;
    private String channel;
    /**
     * Package-private so ConfigurationList.checkAds reads them directly; Gson still fills them by
     * field name.
     */
    String appKey;
    String rewardId;
    String rewardId1;
    String rewardId2;
    String rewardId3;
    String interstitialId;
    String interstitialId1;
    String bannerId;
    String splashId;
    String nativeId;

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }
}
