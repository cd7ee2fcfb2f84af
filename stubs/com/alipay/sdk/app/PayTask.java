/*
 * Stand-in for PayTask of the AliPay SDK (com.alipay.sdk:alipaysdk-android), with the one member the app
 * calls. The served SDK pays through the AliPay app or through AliPay's own web gateways, whose hosts it
 * looks up and calls; neither can be had here, and billing is not rebuilt. So every payment answers
 * "4000" (not paid) at once and nothing is ever paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers as AliPay does for a payment that did not go through: resultStatus 4000. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Both orderInfo and showLoading are ignored, so every order string gets this same answer.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "AliPay is not available here");
        return result;
    }
}
