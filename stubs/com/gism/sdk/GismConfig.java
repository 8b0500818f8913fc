/* Stand-in for the UC Gism attribution SDK's config (outside SDK, not served): holds what UCManager sets. */
package com.gism.sdk;

import android.app.Application;

public class GismConfig {
    String appID, appName, appChannel;

    /**
     * The application is ignored here, although the UC Gism SDK takes it in order to initialise.
     */
    public static ConfigBuilder newBuilder(Application application) {
        return new ConfigBuilder();
    }

    public static class ConfigBuilder {
        private final GismConfig config = new GismConfig();

        public ConfigBuilder appID(String appID) {
            config.appID = appID;
            return this;
        }

        public ConfigBuilder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public ConfigBuilder appChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return config;
        }
    }
}
