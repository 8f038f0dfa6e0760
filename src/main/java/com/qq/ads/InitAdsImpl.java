/*
 * Initializes the ad aggregation SDK and turns its per-impression ad info into revenue records.
 * initAds builds a custom map from the app channel, waiting 3 s for a sub channel on some
 * channels, then calls runInit. runInit applies any network app ids stored by setADNAppId and
 * starts the SDK. setInitResult must be called before initAds, because runInit calls the stored
 * InitResult unconditionally, and setADNAppId takes effect only if it is called before runInit
 * runs. The banner classes share the static onAssembleData to convert AdInfo into an LtvBean.
 */
package com.qq.ads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.control.adsmanager.IInitAd;
import com.qq.control.adsmanager.InitResult;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;
import com.windmill.sdk.WMAdnInitConfig;
import com.windmill.sdk.WMNetworkConfig;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.models.AdInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InitAdsImpl implements IInitAd {

    private String mTouTAppId;
    private String mGdtAppId;
    private String mKsAppId;
    private String mBaiduAppId;
    /**
     * Set only by setADNAppId; while it is false, runInit starts the SDK without a per-network
     * init config.
     */
    private boolean hasADN;
    private InitResult mInitResult;

    @Override
    public void setADNAppId(String touTiaoAppId, String gdtAppId, String ksAppId, String baiDuAppId) {
        this.mTouTAppId = touTiaoAppId;
        this.mGdtAppId = gdtAppId;
        this.mKsAppId = ksAppId;
        this.mBaiduAppId = baiDuAppId;
        hasADN = true;
        Util_Loggers.LogE(" GdtAppId = " + mGdtAppId + " TouTAppId = " + mTouTAppId + " KsAppId = " + mKsAppId + " BaiduAppId = " + mBaiduAppId);
    }

    @Override
    public void initAds(Activity activity, String appId) {
        final WindMillAd ads = WindMillAd.sharedAds();
        String channelName = ToolsUtil.getChannelName();
        // Without a channel, no custom map reaches the SDK at all. With one, the map always holds
        // "channel", and for the four matched substrings it also holds "sub_channel".
        if (!TextUtils.isEmpty(channelName)){
            Util_Loggers.LogE("channelName不为空");
            final Map customMap = new HashMap();
            customMap.put("channel", channelName);
            if (channelName.contains("huawei") || channelName.contains("xiaomi") || channelName.contains("vivo") || channelName.contains("oppo")){
                Util_Loggers.LogE("在huawei小米vivo oppo渠道下");
                String subChannelName = Util_CommPrefers.getSubChannelName();
                if (!TextUtils.isEmpty(subChannelName)){
                    Util_Loggers.LogE("subChannelName======不为空" + subChannelName);
                    customMap.put("sub_channel", subChannelName.toLowerCase(Locale.ROOT));
                    ads.initCustomMap(customMap);
                    runInit(activity,appId,ads);
                } else {
                    Util_Loggers.LogE("subChannelName======为空");
                    // The sub channel may not be stored yet, so this retries once after 3000 ms
                    // and falls back to "organic". new Handler() binds to the calling thread's
                    // Looper, so initAds must run on a thread that has one, such as the main
                    // thread.
                    new Handler().postDelayed(() -> {
                        String subWait = Util_CommPrefers.getSubChannelName();
                        if (TextUtils.isEmpty(subWait)) {
                            Util_Loggers.LogE("3s后subWait还是为空，给默认值organic");
                            subWait = "organic";
                        }
                        Util_Loggers.LogE("SUB_CHANNEL_NAME======" + subWait);
                        customMap.put("sub_channel", subWait.toLowerCase(Locale.ROOT));
                        ads.initCustomMap(customMap);
                        runInit(activity, appId, ads);
                    }, 3000);
                }
            }else{
                Util_Loggers.LogE("不在huawei小米vivo oppo渠道下");
                ads.initCustomMap(customMap);
                runInit(activity, appId, ads);
            }
        }else{
            Util_Loggers.LogE("chanelName为空，直接初始化广告");
            runInit(activity, appId, ads);
        }
    }

    private void runInit(Activity activity, String appId, WindMillAd ads) {
        if (hasADN) {
            // Network ids 16, 22, 19 and 21 are paired with the stored ids in that order, and
            // unset ids are passed on as they are.
            ads.setInitNetworkConfig(new WMNetworkConfig.Builder()
                    .addInitConfig(new WMAdnInitConfig(16, mGdtAppId))
                    .addInitConfig(new WMAdnInitConfig(22, mTouTAppId))
                    .addInitConfig(new WMAdnInitConfig(19, mKsAppId))
                    .addInitConfig(new WMAdnInitConfig(21, mBaiduAppId))
                    .build());
        }
        ads.startWithAppId(activity, appId);
        Util_Loggers.LogE("sigmob聚合初始化成功");
        // initSuccess is reported as soon as startWithAppId returns, without waiting for any SDK
        // callback.
        mInitResult.initSuccess();
    }

    @Override
    public void setInitResult(InitResult result) {
        mInitResult = result;
    }

    /**
     * The record always carries the fixed source string, the given format, "CNY" and the scene.
     * With a null adInfo nothing else is set. Otherwise adFormat must be non-null, because it is
     * compared with "reward".
     */
    public static LtvBean onAssembleData(AdInfo adInfo, String adFormat, String scene) {
        LtvBean bean = new LtvBean("sigmob", adFormat, "CNY");
        bean.setScene(scene);
        if (adInfo != null){
            int adnId = adInfo.getNetworkId();
            String adnName = ToolsUtil.getNetworkNameFromId(adnId);
            String networkPlacementId = adInfo.getNetworkPlacementId();
            // For network id 22, the ad unit id is read from the network options through ToolsUtil
            // instead of from getNetworkPlacementId.
            if (adnId == 22) {
                networkPlacementId = ToolsUtil.getCsjAdUnitId(adInfo.getNetWorkOptions());
            }
            // 获得实时ecpm，单位 分
            String eCPM = adInfo.geteCPM();
            // The SDK eCPM is in fen, so dividing by 100 gives yuan: "1234" becomes 12.34. A null
            // or non-numeric string counts as 0.
            double dkECPM = 0;
            try {
                dkECPM = BigDecimal.valueOf(Double.parseDouble(eCPM)).doubleValue() / 100.0;
            } catch (Exception ignored) {
            }
            // The reported ecpm is whatever Util_Time.div returns for the yuan value. Revenue per
            // impression is that ecpm / 1000, so an ecpm of 12.34 gives 0.01234.
            double ecpm = Util_Time.div(dkECPM);
            double dkRevenue = ecpm / 1000.0;
            bean.setPlacementId(adInfo.getPlacementId());
            bean.setAdUnitId(networkPlacementId);
            bean.setNetworkName(adnName);
            bean.setEcpm(ecpm);
            // 以元为单位的原始ecpm值
            bean.setDkECpm(dkECPM);
            // ecpm / 1000 = revenue
            bean.setRevenue(dkRevenue);
            // 激励视频记录是否为竞价
            if (adFormat.equals("reward")) {
                // Only the "reward" format records bidding: "1" for header bidding, "0" otherwise.
                // Other formats leave isBid unset.
                bean.setIsBid(adInfo.isHeaderBidding() ? "1" : "0");
            }
            Util_Loggers.LogE(adFormat + "广告价值 " + "networkName = " + adnName + "adUnitId  = " + networkPlacementId + "ecpm = " + ecpm + " revenue = " + dkRevenue);
        }
        return bean;
    }

}
