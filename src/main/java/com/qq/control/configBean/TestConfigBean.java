package com.qq.control.configBean;

import java.util.List;

/**
 * Wraps a list of AbTest entries.
 */
public class TestConfigBean {
    /**
     * Starts as null, not an empty list, so callers must check for null before iterating.
     */
    private List<AbTest> AbTest;

    public void setAbTest(List<AbTest> AbTest) {
        this.AbTest = AbTest;
    }

    public List<AbTest> getAbTest() {
        return AbTest;
    }

    @Override
    public String toString() {
        return "TestConfigBean{" +
                "AbTest=" + AbTest +
                '}';
    }
}
