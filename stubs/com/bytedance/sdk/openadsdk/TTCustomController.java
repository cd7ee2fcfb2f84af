/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served: a plain stand-in, not a rebuilt SDK.
 * It holds only the members the app calls. Init reports success, every load reports at once through the caller's
 * error callback that there is no ad, and nothing is ever shown.
 */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public abstract class TTCustomController {
    public MediationPrivacyConfig getMediationPrivacyConfig() {
        return null;
    }
}
