/*
 * Supplies the mediation SDK's privacy settings: OAID use is always refused, and the
 * personalised-ads limit follows adConfig when it is available.
 */
package com.lanrania.lib_ad

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig

class CsjMediationPrivacyConfig : MediationPrivacyConfig() {
    override fun isCanUseOaid(): Boolean {
        return false
    }

    override fun isLimitPersonalAds(): Boolean {
        // Falls back to the parent's value when adConfig or its status is null.
        return adConfig?.personalizedAdStatus ?: super.isLimitPersonalAds()
    }

    override fun isProgrammaticRecommend(): Boolean {
        return super.isProgrammaticRecommend()
    }

}
