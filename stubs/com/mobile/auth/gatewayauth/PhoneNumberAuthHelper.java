// Stand-in for the carrier one-click sign-in SDK (com.mobile.auth.gatewayauth): a sign-in service is not
// rebuilt. It keeps the members OneKeyLoginUtils calls and answers every request as unavailable (600008).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    static final String UNAVAILABLE = "{\"code\":\"600008\",\"msg\":\"one-click sign-in is unavailable here\"}";

    private TokenResultListener tokenResultListener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.tokenResultListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenResultListener = listener;
    }

    public void setAuthSDKInfo(String authKey) {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void accelerateLoginPage(int timeoutMs, PreLoginResultListener listener) {
        listener.onTokenFailed("stand-in", "one-click sign-in is unavailable here");
    }

    /**
     * Never checks the network or SIM: it reports 600008 before this method returns.
     */
    public void checkEnvAvailable(int serviceType) {
        fail();
    }

    public void getLoginToken(Context context, int timeoutMs) {
        fail();
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void fail() {
        if (tokenResultListener != null) {
            tokenResultListener.onTokenFailed(UNAVAILABLE);
        }
    }
}
