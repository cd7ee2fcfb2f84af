/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served: a plain stand-in, not a rebuilt SDK.
 * It holds only the members the app calls. Init reports success, every load reports at once through the caller's
 * error callback that there is no ad, and nothing is ever shown.
 */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_INTERACTION = 2;
    public static final int TYPE_REWARD_VIDEO = 7;

    public static class Builder {
        /**
         * Every setter drops its argument, unlike the SDK's builder, so the built slot holds no
         * code id or size.
         */
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
