package com.windmill.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WindMill ad SDK's per-network start settings (not the SDK). */
public class WMNetworkConfig {
    private final List<WMAdnInitConfig> initConfigs;

    private WMNetworkConfig(List<WMAdnInitConfig> initConfigs) {
        this.initConfigs = initConfigs;
    }

    public static class Builder {
        private final List<WMAdnInitConfig> initConfigs = new ArrayList<>();

        public Builder addInitConfig(WMAdnInitConfig config) {
            initConfigs.add(config);
            return this;
        }

        public WMNetworkConfig build() {
            return new WMNetworkConfig(initConfigs);
        }
    }
}
