package com.qq.tools.gruoptest.abBean;

import java.util.List;

/**
 * The A/B and remote-config reply: a list of AbTest entries and a list of remote-config items.
 */
public class TestConfigBean {
    /**
     * Starts as null, not an empty list, so callers must check for null before iterating.
     */
    private List<AbTest> AbTest;
    /**
     * Null when the reply carries no remote config.
     */
    private List<Config> Config;

    public void setAbTest(List<AbTest> AbTest) {
        this.AbTest = AbTest;
    }

    public List<AbTest> getAbTest() {
        return AbTest;
    }

    public List<Config> getConfig() {
        return Config;
    }

    @Override
    public String toString() {
        return "TestConfigBean{" +
                "AbTest=" + AbTest +
                ", Config=" + Config +
                '}';
    }
}
