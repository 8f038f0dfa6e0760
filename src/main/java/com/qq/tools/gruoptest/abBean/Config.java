package com.qq.tools.gruoptest.abBean;

import android.text.TextUtils;

import com.qq.tools.ToolsUtil;

import java.util.List;

/**
 * One remote-config item of the A/B reply: a key, its default value and optional conditions. The
 * first condition whose channel and country match this device gives the value instead.
 */
public class Config {
    private String key;
    /**
     * Kept as text: a number or boolean in the reply is read as its literal text.
     */
    private String default_value;
    private List<Condition> conditions;

    public String getKey() {
        return key;
    }

    public Object getDefault_value() {
        return default_value;
    }

    /**
     * Replaces the default with the value of the first matching condition only; later matches are
     * ignored. With no conditions, or none matching, the reply's default stays.
     */
    public void dealWithCondition() {
        if (conditions == null) {
            return;
        }
        for (Condition condition : conditions) {
            if (condition.matches()) {
                default_value = condition.value;
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "Config{key='" + key + "', default_value='" + default_value + "', conditions=" + conditions + '}';
    }

    /**
     * Empty fields match any device; channel is matched like AbTest's, countryCode is a
     * comma-separated list such as ",CN,US," that holds the device country.
     */
    static class Condition {
        private String channel;
        private String countryCode;
        private String value;

        boolean matches() {
            // Channel is a substring test, so a channel "hw" also matches a device channel
            // "hw_cn". The commas around the country stop "US" matching inside a longer code, so
            // the list needs a comma at both ends.
            return (TextUtils.isEmpty(channel) || ToolsUtil.getChannelName().contains(channel))
                    && (TextUtils.isEmpty(countryCode) || countryCode.contains("," + ToolsUtil.getSystemCountry() + ","));
        }

        @Override
        public String toString() {
            return "{channel='" + channel + "', countryCode='" + countryCode + "', value='" + value + "'}";
        }
    }
}
