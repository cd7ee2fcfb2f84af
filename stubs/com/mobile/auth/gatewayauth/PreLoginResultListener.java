// Stand-in for the carrier one-click sign-in SDK: the listener of its pre-login (see PhoneNumberAuthHelper).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String errMsg);
}
