/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served: a plain stand-in, not a rebuilt SDK.
 * It holds only the members the app calls. Init reports success, every load reports at once through the caller's
 * error callback that there is no ad, and nothing is ever shown.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public static class Builder {
        /**
         * Every setter drops its argument, so the built config holds no app id, unlike the SDK's
         * builder.
         */
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
