package com.qq.control;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.PangleStandIn;
import com.priletec.ads.KKApplication;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.adsmanager.InitManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.natives.NativeManager;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.WaterfallsFlowRvManager;
import com.qq.control.splash.SplashManager;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.unity3d.player.UnityPlayer;
import com.windmill.sdk.WindMillStandIn;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's static state as a fresh process has it (Robolectric keeps statics between tests), and
 * what the game received since a point.
 */
public final class SdkState {
    /**
     * Static booleans on QQSDKInit that reset() sets to false. A flag missing from this list keeps
     * whatever an earlier test left in it.
     */
    private static final String[] INIT_FLAGS = {"isAfInit", "isDkInit", "isInitAtt", "isInitAds", "isInitAntic",
            "isDelayInitAtt", "isDelayInitAds", "isOaidCallBack"};

    /** The ads entry of the shipped config: WindMill for the app's channel, oppo. */
    public static final String SIGMOB = "{\"type\":\"sigmob\",\"channel\":\"oppo\",\"appKey\":\"wm-app-id\","
            + "\"rewardId\":\"rv-1\",\"rewardId1\":\"rv-1\",\"interstitialId\":\"is-1\",\"interstitialId1\":\"is-1\","
            + "\"bannerId\":\"bn-1\",\"splashId\":\"sp-1\",\"nativeId\":\"na-1\"}";

    private SdkState() {
    }

    /** A config of the ads part alone (no analytics or attribution to start), entries by channel. */
    public static void adsConfig(boolean cn, int adLoadType, String abName, String... entries) {
        // Built by string concatenation, so abName goes in unescaped and must not hold a quote or
        // backslash. With no entries the list is empty. For example, adsConfig(true, 1, "a",
        // SIGMOB) gives
        // {"cn":true,...,"adLoadType":1,"abName":"a","list":[{"type":"sigmob",...}]}.
        ConfigurationList.parse("{\"cn\":" + cn + ",\"platform\":\"android\",\"channelOpen\":true,\"ads\":{"
                + "\"isEnable\":true,\"isRvAutoLoaded\":true,\"isInAutoLoaded\":true,\"adLoadType\":" + adLoadType
                + ",\"abName\":\"" + abName + "\",\"list\":[" + String.join(",", entries) + "]}}");
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(KKApplication.class, "sdkStarted", false);
        ReflectionHelpers.setStaticField(QQSDKInit.class, "QQSDKInitInstance", null);
        for (String flag : INIT_FLAGS) {
            ReflectionHelpers.setStaticField(QQSDKInit.class, flag, false);
        }
        ReflectionHelpers.setStaticField(QQSDKAds.class, "QQSDKAdsInstance", null);
        ReflectionHelpers.setStaticField(AdsManager.class, "instance", null);
        // These managers are fetched through getInstance and only their fields are reset. The
        // instance itself stays, unlike the singletons nulled above.
        ReflectionHelpers.setField(InitManager.getInstance(), "mInitAdsResult", null);
        ReflectionHelpers.setField(SingleRvManager.getInstance(), "lastShowTime", 0L);
        ReflectionHelpers.setField(WaterfallsFlowRvManager.getInstance(), "lastShowTime", 0L);
        ReflectionHelpers.setField(WaterfallsFlowRvManager.getInstance(), "bLoop", false);
        ReflectionHelpers.setField(IsManager.getInstance(), "iInAd", null);
        ReflectionHelpers.setField(SplashManager.getInstance(), "iSplashAd", null);
        ReflectionHelpers.setField(SplashManager.getInstance(), "mRequested", false);
        ReflectionHelpers.setField(NativeManager.getInstance(), "iNativeAd", null);
        ReflectionHelpers.setField(NativeManager.getInstance(), "mInitAdStates", false);
        ReflectionHelpers.setField(NativeManager.getInstance(), "mCurrentNativeStatus", 1);
        ReflectionHelpers.setStaticField(ABTest.class, "ABTestInstance", null);
        ReflectionHelpers.setStaticField(HttpConfigManager.class, "instance", null);
        // Both AB maps are static and cleared in place. mapConfig is read reflectively because the
        // test cannot reach it directly.
        ABTest.mABNumbers.clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(ABTest.class, "mapConfig").clear();
        WindMillStandIn.reset();
        PangleStandIn.reset();
    }

    public static void idle(int seconds) {
        // Runs every main-looper task due within the given seconds and moves Robolectric's clock
        // forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The game's messages from index from on, as "method(message)". */
    public static List<String> messagesSince(int from) {
        List<String> messages = UnityPlayer.receivedMessages();
        // A from of size() gives an empty list. A from beyond size() throws
        // IndexOutOfBoundsException.
        messages = messages.subList(from, messages.size());
        // Drops everything up to and including the first '.', so "Obj.method(msg)" becomes
        // "method(msg)". Without a '.', indexOf gives -1 and substring(0) keeps the whole message.
        messages.replaceAll(message -> message.substring(message.indexOf('.') + 1));
        return messages;
    }

    public static int messageCount() {
        return UnityPlayer.receivedMessages().size();
    }
}
