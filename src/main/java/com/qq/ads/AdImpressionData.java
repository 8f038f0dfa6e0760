/*
 * Holds ad impression records for six formats: reward, interstitial, inters-page, banner, splash
 * and native. All six share the string fields of BaseAdData. Each getter creates its object on the
 * first call and returns the same one afterwards, so callers fill or read fields in place rather
 * than replacing the object. Revenue, ecpm and lifetime value are stored as plain strings and
 * never parsed here.
 */
package com.qq.ads;

public class AdImpressionData {

    private RewardData mRewardData;
    private InterstitialData mInterstitialData;
    private IntersPageData mIntersPageData;
    private BannerData mBannerData;
    private SplashData mSplashData;
    private NativeData mNativeData;


    /**
     * Never returns null, and repeated calls on the same AdImpressionData return one shared
     * RewardData, so fields written by one caller are seen by the next.
     */
    public RewardData getRewardData() {
        if (mRewardData == null) {
            mRewardData = new RewardData();
        }
        return mRewardData;
    }

    public InterstitialData getInterstitialData() {
        if (mInterstitialData == null) {
            mInterstitialData = new InterstitialData();
        }
        return mInterstitialData;
    }

    /**
     * Same lazy create-then-return pattern as the getters above, written on one line.
     */
    public IntersPageData getIntersPageData() {if (mIntersPageData == null) {mIntersPageData = new IntersPageData();}return mIntersPageData;}


    public BannerData getBannerData() { if (mBannerData == null) { mBannerData = new BannerData(); }return mBannerData;}

    public SplashData getSplashData() {
        if (mSplashData == null) {
            mSplashData = new SplashData();
        }
        return mSplashData;
    }

    public NativeData getNativeData() { if (mNativeData == null) {mNativeData = new NativeData();}return mNativeData;}

    /**
     * Plain string holder shared by all six subclasses, with no validation in any setter.
     */
    public static class BaseAdData {
        private String adNetworkName;
        private String placementAdType;
        /**
         * Kept as a string, so no numeric format is enforced at this point.
         */
        private String revenue;
        private String instanceId;
        private String placementId;
        /**
         * Starts non-null, unlike every other field here, which starts as null until its setter
         * runs.
         */
        private String sceneName = "";

        private String ecpm;
        private String lifeTimeValue;
        private String instanceName;

        public String getAdNetworkName() {
            return adNetworkName;
        }

        public void setAdNetworkName(String adNetworkName) {
            this.adNetworkName = adNetworkName;
        }

        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public String getPlacementAdType() {
            return placementAdType;
        }

        public void setPlacementAdType(String placementAdType) {
            this.placementAdType = placementAdType;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public String getRevenue() {
            return revenue;
        }

        public void setRevenue(String revenue) {
            this.revenue = revenue;
        }

        public String getSceneName() {
            return sceneName;
        }

        /**
         * Accepts null, which replaces the non-null default.
         */
        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }
        public String getEcpm() {
            return ecpm;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }
        public String getLifeTimeValue() {
            return lifeTimeValue;
        }

        public void setLifeTimeValue(String lifeTimeValue) {
            this.lifeTimeValue = lifeTimeValue;
        }
        public String getInstanceName() {
            return instanceName;
        }

        public void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }






    }

    /**
     * These subclasses add no fields; each only gives its format a distinct type for the getters
     * above.
     */
    public static class RewardData extends BaseAdData {

    }

    public static class InterstitialData extends BaseAdData {

    }
  public static class IntersPageData extends BaseAdData {

  }
  public static class BannerData extends BaseAdData {

  }
  public static class SplashData extends BaseAdData {

  }
  public static class NativeData extends BaseAdData {

  }

}
