package com.qq.tools.obtainconfig.configBean;

import java.util.List;

/**
 * The ads entry: switches, the rewarded load type (0 single, 1-3 waterfall), the A/B test name
 * that picks between the modes, and one platform entry per channel.
 */
public class Ads {
    /**
     * Gson fills these fields by name, so renaming one stops the config key of that name being
     * read.
     */
    private boolean isEnable;
    private String abName;
    private int adLoadType;
    private boolean isRvAutoLoaded;
    private boolean isInAutoLoaded;
    /**
     * Null when the config has no list.
     */
    private List<AdsList> list;

    public boolean getIsEnable() {
        return isEnable;
    }

    public String getAbName() {
        return abName;
    }

    public int getAdLoadType() {
        return adLoadType;
    }

    public boolean isRvAutoLoaded() {
        return isRvAutoLoaded;
    }

    public boolean isInAutoLoaded() {
        return isInAutoLoaded;
    }

    public List<AdsList> getList() {
        return list;
    }
}
