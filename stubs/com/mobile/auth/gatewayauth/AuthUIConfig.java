// Stand-in for the carrier one-click sign-in SDK: the look of its auth page, which the stand-in never shows,
// so the builder only takes the settings OneKeyLoginUtils makes.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    /**
     * Each setter drops its value and returns the same builder, so no width, colour, text or image
     * path is checked or kept, and the config made by create carries none of them.
     */
    public static class Builder {
        public Builder setDialogWidth(int value) { return this; }
        public Builder setDialogHeight(int value) { return this; }
        public Builder setDialogOffsetX(int value) { return this; }
        public Builder setDialogOffsetY(int value) { return this; }
        public Builder setLogoWidth(int value) { return this; }
        public Builder setLogoHeight(int value) { return this; }
        public Builder setLogoOffsetY(int value) { return this; }
        public Builder setNumFieldOffsetY(int value) { return this; }
        public Builder setNumberSize(int value) { return this; }
        public Builder setNumberFieldOffsetX(int value) { return this; }
        public Builder setNumberLayoutGravity(int value) { return this; }
        public Builder setSloganOffsetY(int value) { return this; }
        public Builder setSloganTextSize(int value) { return this; }
        public Builder setLogBtnOffsetY(int value) { return this; }
        public Builder setLogBtnMarginLeftAndRight(int value) { return this; }
        public Builder setLogBtnHeight(int value) { return this; }
        public Builder setLogBtnTextSize(int value) { return this; }
        public Builder setCheckBoxWidth(int value) { return this; }
        public Builder setCheckBoxHeight(int value) { return this; }
        public Builder setCheckBoxMarginTop(int value) { return this; }
        public Builder setPrivacyTextSize(int value) { return this; }
        public Builder setPrivacyMargin(int value) { return this; }
        public Builder setPrivacyOffsetY(int value) { return this; }
        public Builder setProtocolGravity(int value) { return this; }
        public Builder setProtocolLayoutGravity(int value) { return this; }
        public Builder setWebNavTextSize(int value) { return this; }
        public Builder setStatusBarColor(int value) { return this; }
        public Builder setNavColor(int value) { return this; }
        public Builder setBottomNavColor(int value) { return this; }
        public Builder setWebNavColor(int value) { return this; }
        public Builder setWebViewStatusBarColor(int value) { return this; }
        public Builder setWebNavTextColor(int value) { return this; }
        public Builder setNumberColor(int value) { return this; }
        public Builder setSloganTextColor(int value) { return this; }
        public Builder setLogBtnTextColor(int value) { return this; }
        public Builder setAppPrivacyColor(int a, int b) { return this; }
        public Builder setDialogBottom(boolean value) { return this; }
        public Builder setTapAuthPageMaskClosePage(boolean value) { return this; }
        public Builder setNavHidden(boolean value) { return this; }
        public Builder setNavReturnHidden(boolean value) { return this; }
        public Builder setLightColor(boolean value) { return this; }
        public Builder setLogoHidden(boolean value) { return this; }
        public Builder setSloganHidden(boolean value) { return this; }
        public Builder setSwitchAccHidden(boolean value) { return this; }
        public Builder setCheckboxHidden(boolean value) { return this; }
        public Builder setPrivacyState(boolean value) { return this; }
        public Builder setDialogAlpha(float value) { return this; }
        public Builder setNumberTextSpace(float value) { return this; }
        public Builder setPageBackgroundPath(String value) { return this; }
        public Builder setLogoImgPath(String value) { return this; }
        public Builder setLogBtnText(String value) { return this; }
        public Builder setLogBtnBackgroundPath(String value) { return this; }
        public Builder setPrivacyBefore(String value) { return this; }
        public Builder setPrivacyEnd(String value) { return this; }
        public Builder setVendorPrivacyPrefix(String value) { return this; }
        public Builder setVendorPrivacySuffix(String value) { return this; }
        public Builder setAppPrivacyOne(String a, String b) { return this; }
        public Builder setAppPrivacyTwo(String a, String b) { return this; }
        public Builder setAuthPageActIn(String a, String b) { return this; }
        public Builder setAuthPageActOut(String a, String b) { return this; }

        /**
         * Gives a new, empty config on each call, and setAuthUIConfig here ignores it anyway.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
