/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served: a plain stand-in, not a rebuilt SDK.
 * It holds only the members the app calls. Init reports success, every load reports at once through the caller's
 * error callback that there is no ad, and nothing is ever shown.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.IMediationManager;

public final class TTAdSdk {
    /** The code and message every load reports: the stand-in never has an ad. */
    public static final int NO_AD_CODE = -1;
    public static final String NO_AD_MSG = "stand-in ad SDK: no ad";

    private static boolean ready;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private TTAdSdk() {
    }

    /**
     * Keeps nothing from the context or config; only start sets the ready flag.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    /**
     * Calls success before returning and never calls fail, even when init was not called first.
     */
    public static void start(Callback callback) {
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return context -> NO_AD;
    }

    public static IMediationManager getMediationManager() {
        // Preload does nothing, so no ad is ever cached.
        return (activity, requestInfos, parallelNum, requestIntervalS) -> { };
    }

    /** Every load fails at once through the caller's error callback. */
    private static final TTAdNative NO_AD = new TTAdNative() {
        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            listener.onError(NO_AD_CODE, NO_AD_MSG);
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            listener.onError(NO_AD_CODE, NO_AD_MSG);
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
            listener.onSplashLoadFail(new CSJAdError(NO_AD_CODE, NO_AD_MSG));
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            listener.onError(NO_AD_CODE, NO_AD_MSG);
        }

        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            listener.onError(NO_AD_CODE, NO_AD_MSG);
        }
    };
}
