/*
 * Carries one ad event's data from the code that builds it to the code that reports it. The
 * constructor fixes the mediation type, ad type and currency. Setters fill in the ids, scene and
 * prices as they become known, and getters read them back.
 */
package com.qq.tools.obtainconfig.configBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The record of one ad impression or load: platform, format, currency, ids and prices. Texts
 * start as "", never null; extra values (isReward, TransIdInfo) go in getOtherArgs().
 */
public class LtvBean {
    /**
     * These three are set once by the constructor and never changed, and they are the only values
     * a caller must supply.
     */
    private final String mediationType;
    private final String adType;
    private final String currency;
    /**
     * The setters store whatever they are given, so passing null to one replaces the "" default
     * with null.
     */
    private String scene = "";
    private String placementId = "";
    private String adUnitId = "";
    private String networkName = "";
    private String isBid = "";
    private String tech = "";
    private String loadId = "";
    private String token = "";
    /**
     * Prices start at 0.0 and the duration at 0, so a reader cannot tell an unset price from one
     * that was really zero.
     */
    private double ecpm;
    private double dkECpm;
    private double revenue;
    private long adDuration;
    /**
     * The map is made once per record and is final. getOtherArgs hands out this same map, not a
     * copy, so callers add extra values by putting them into it directly.
     */
    private final Map<String, Object> otherArgs = new HashMap<>();

    public LtvBean(String mediationType, String adType, String currency) {
        this.mediationType = mediationType;
        this.adType = adType;
        this.currency = currency;
    }

    public String getMediationType() {
        return mediationType;
    }

    public String getAdType() {
        return adType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getIsBid() {
        return isBid;
    }

    public void setIsBid(String isBid) {
        this.isBid = isBid;
    }

    public String getTech() {
        return tech;
    }

    public void setTech(String tech) {
        this.tech = tech;
    }

    public String getLoadId() {
        return loadId;
    }

    public String getToken() {
        return token;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getDkECpm() {
        return dkECpm;
    }

    public void setDkECpm(double dkECpm) {
        this.dkECpm = dkECpm;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public long getAdDuration() {
        return adDuration;
    }

    /**
     * A HashMap accepts null keys and values and keeps no order, so readers must look values up by
     * key rather than by position.
     */
    public Map<String, Object> getOtherArgs() {
        return otherArgs;
    }
}
