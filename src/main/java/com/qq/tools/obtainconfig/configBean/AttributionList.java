package com.qq.tools.obtainconfig.configBean;

/**
 * One attribution backend: "af" with its dev key, or "dk" with its domain.
 */
public class AttributionList {
    private String type;
    /**
     * checkAttribution requires only the type; appKey and dkDomain may be null.
     */
    private String appKey;
    private String dkDomain;

    public String getType() {
        return type;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDkDomain() {
        return dkDomain;
    }
}
