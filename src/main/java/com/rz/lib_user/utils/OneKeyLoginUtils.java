/*
 * Runs a phone-number one-key login through the gateway auth SDK's PhoneNumberAuthHelper, shows it
 * as a centered dialog-style page, and reports progress and results to a LoadingListener and an
 * AuthTokenListener. The constructor configures the helper and its UI. Callers may call
 * prepareOneKeyLogin to warm up the page, call checkOneKeyLoginEnv to start a login, and must call
 * destroyOneKeyLogin when done. SDK callbacks are reposted to the main thread and routed by result
 * code: environment-available leads to getLoginToken, page-opened hides loading, token-success
 * hands the token to the listener, and every other code goes through the failure path. The flags
 * loginRequested, preparing, authPageVisible and destroyed are shared by all these steps so that
 * late or repeated callbacks are dropped, and an application-wide activity callback resizes the
 * SDK's login activity into a dimmed centered window.
 */
package com.rz.lib_user.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.rz.lib_user.R;

/**
 * Nothing ever clears destroyed, so an instance cannot be reused after destroyOneKeyLogin; create
 * a new one for a new screen.
 */
public class OneKeyLoginUtils {
    private static final String TAG = "OneKeyLoginTiming";
    /**
     * Compared against TokenRet.getCode(); any code that handleTokenSuccess does not list falls
     * through to handleTokenFailure.
     */
    private static final String CODE_ENV_AVAILABLE = "600024";
    private static final String CODE_PAGE_OPENED = "600001";
    private static final String CODE_TOKEN_SUCCESS = "600000";
    private static final String CODE_ENV_UNAVAILABLE = "600008";
    private static final String CODE_LOGIN_PAGE_TIMEOUT = "600015";
    /**
     * Compared with the runtime class name of every created or resumed activity to pick out the
     * SDK's login page among all of the app's activities.
     */
    private static final String SDK_LOGIN_ACTIVITY_CLASS_NAME = "com.mobile.auth.gatewayauth.LoginAuthActivity";
    /**
     * Timeouts in milliseconds, passed to accelerateLoginPage and getLoginToken respectively.
     */
    private static final int PRE_LOGIN_TIMEOUT_MS = 3000;
    private static final int LOGIN_TIMEOUT_MS = 8000;
    /**
     * The same dp size feeds both the SDK UI config and the window resize in
     * centerAuthActivityWindow, so edit these constants rather than either call site.
     */
    private static final int DIALOG_WIDTH_DP = 340;
    private static final int DIALOG_HEIGHT_DP = 430;

    LoadingListener loadingListener;
    AuthTokenListener authTokenListener;
    private TokenResultListener mTokenResultListener;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    private final Context context;
    private final String authKey;
    private final boolean isHidePrivacyCheckBox;
    /**
     * Every SDK callback is reposted here, so the state flags are only touched on the main thread;
     * destroy and closeAuthPage clear its queue to cancel pending work such as a scheduled retry.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while an accelerateLoginPage call is outstanding; a login started in that window waits
     * for finishPrepare instead of checking the environment itself.
     */
    private boolean preparing;
    /**
     * Never reset, so the warm-up runs at most once per instance.
     */
    private boolean prepareAttempted;
    /**
     * Set by checkOneKeyLoginEnv and cleared when the page opens, a token arrives, a failure is
     * handled or the page is closed; while set, another login cannot start.
     */
    private boolean loginRequested;
    private boolean destroyed;
    private long prepareStartedAt;
    private long loginStartedAt;

    /**
     * Allows only one retry per login when the SDK reports that a page already exists; reset at
     * each new login and on close.
     */
    private boolean hasRetriedAuthPageExists = false;
    /**
     * Set when the SDK reports that the page opened; it blocks new prepares and logins until a
     * close, a token, a closing failure or the activity's destruction clears it.
     */
    private boolean authPageVisible;
    private Activity authActivity;
    private Application.ActivityLifecycleCallbacks authActivityCenterCallback;


    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setAuthTokenListener(AuthTokenListener authTokenListener) {
        this.authTokenListener = authTokenListener;
    }

    public OneKeyLoginUtils(Context context, String authKey, boolean isHidePrivacyCheckBox) {
        this.context = context;
        this.authKey = authKey;
        this.isHidePrivacyCheckBox = isHidePrivacyCheckBox;
        // The helper is fully configured here, so later calls only need to trigger the environment
        // check and token request.
        initOneKeyLogin(authKey);
    }

    private void initOneKeyLogin(String authKey) {
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String json) {
                // SDK callbacks can arrive off the main thread; posting keeps the UI calls and
                // flag updates on the main looper.
                mainHandler.post(() -> handleTokenSuccess(json));
            }

            @Override
            public void onTokenFailed(String json) {
                mainHandler.post(() -> handleTokenFailure(json));
            }

        };
        // The listener is attached here and detached again in destroyOneKeyLogin with
        // setAuthListener(null).
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(context, mTokenResultListener);
        // Clears custom views already registered on the helper before adding this instance's
        // header layout.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        mPhoneNumberAuthHelper.setAuthSDKInfo(authKey);
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(true);
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.one_key_login_dialog_top_title_layout, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The quit icon goes through closeAuthPage, which also resets the login
                        // flags and hides loading.
                        findViewById(R.id.ivQuitLogin).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeAuthPage();
                            }
                        });

                        // The page is closed before the listener is notified, so the caller's
                        // other login path starts with loginRequested already false.
                        findViewById(R.id.tvOtherLogin).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeAuthPage();
                                if (authTokenListener != null) {
                                    authTokenListener.clickOtherLogin();
                                }
                            }
                        });
                    }
                })
                .build());
        // The argument is the login button height passed to setLogBtnHeight.
        mPhoneNumberAuthHelper.setAuthUIConfig(buildDialogAuthConfig(48));
    }

    private void handleTokenSuccess(String resultJson) {
        if (destroyed) {
            return;
        }
        // An unparseable result ends the login with a toast instead of leaving loading shown.
        TokenRet tokenRet = TokenRet.fromJson(resultJson);
        if (tokenRet == null) {
            loginRequested = false;
            hideLoading();
            showToast("一键登录返回异常，请稍后重试");
            return;
        }
        String code = tokenRet.getCode();
        logLoginStage("sdk_success_" + code);
        // Reply to checkEnvAvailable; the token is only requested if a login is still wanted, so a
        // reply that arrives after a close does nothing.
        if (CODE_ENV_AVAILABLE.equals(code)) {
            if (loginRequested) {
                getOneKeyLoginToken();
            }
            return;
        }
        // The page is now on screen, so loginRequested is cleared; from here the page's own
        // buttons and the token result drive the flow.
        if (CODE_PAGE_OPENED.equals(code)) {
            loginRequested = false;
            authPageVisible = true;
            hideLoading();
            return;
        }
        if (CODE_TOKEN_SUCCESS.equals(code)) {
            loginRequested = false;
            authPageVisible = false;
            hideLoading();
            // Dismisses the SDK page and its loading indicator before the token is handed out.
            closeStaleAuthPage();
            if (authTokenListener != null) {
                authTokenListener.authTokenSuccess(tokenRet.getToken());
            }
            return;
        }
        // Any other code is treated as a failure, so one toast path covers both callbacks.
        handleTokenFailure(resultJson);
    }

    private void handleTokenFailure(String resultJson) {
        if (destroyed) {
            return;
        }
        TokenRet tokenRet = TokenRet.fromJson(resultJson);
        // A failure during an active login first gets one retry chance; when a retry is scheduled,
        // loading stays shown and loginRequested stays true.
        if (tokenRet != null
                && loginRequested
                && retryIfAuthPageExists(tokenRet)) {
            return;
        }
        loginRequested = false;
        hideLoading();
        if (tokenRet == null) {
            showToast("一键登录失败，请稍后重试");
            return;
        }
        String code = tokenRet.getCode();
        logLoginStage("sdk_failure_" + code);
        // These three codes end the login with no toast: the page is just marked hidden and
        // closed.
        if ("700000".equals(code) || "700010".equals(code) || "700011".equals(code)) {
            authPageVisible = false;
            closeStaleAuthPage();
            return;
        }
        if (CODE_ENV_UNAVAILABLE.equals(code)) {
            showToast("一键登录当前不可用，未开启移动网络或其他问题");
        } else {
            showToast(tokenRet.getMsg());
        }
        // For the other codes the toast is shown but the page is left open, so the user can still
        // act on it.
        if (CODE_ENV_UNAVAILABLE.equals(code) || CODE_LOGIN_PAGE_TIMEOUT.equals(code)) {
            authPageVisible = false;
            closeStaleAuthPage();
        }
    }

    public void prepareOneKeyLogin() {
        // Only the first call does anything, and none once a login is running or the page is
        // visible.
        if (destroyed || prepareAttempted || loginRequested || authPageVisible || mPhoneNumberAuthHelper == null) {
            return;
        }
        prepareAttempted = true;
        preparing = true;
        prepareStartedAt = SystemClock.elapsedRealtime();
        // Both outcomes go to finishPrepare, so a failed warm-up does not stop a login that is
        // waiting on it.
        mPhoneNumberAuthHelper.accelerateLoginPage(PRE_LOGIN_TIMEOUT_MS, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                mainHandler.post(() -> finishPrepare("success"));
            }

            @Override
            public void onTokenFailed(String vendor, String errMsg) {
                mainHandler.post(() -> finishPrepare("failure_" + vendor));
            }
        });
    }

    private void finishPrepare(String result) {
        // The preparing check drops a second report after the first has been handled.
        if (destroyed || !preparing) {
            return;
        }
        preparing = false;
        long elapsed = SystemClock.elapsedRealtime() - prepareStartedAt;
        Log.d(TAG, "pre_login_" + result + " elapsedMs=" + elapsed);
        // Resumes a login that checkOneKeyLoginEnv deferred because preparing was true.
        if (loginRequested) {
            checkLoginEnvironment();
        }
    }

    private void logLoginStage(String stage) {
        // Measured from loginStartedAt; before the first login that value is 0, so the logged time
        // is the time since boot.
        Log.d(TAG, stage + " elapsedMs=" + (SystemClock.elapsedRealtime() - loginStartedAt));
    }

    private AuthUIConfig buildDialogAuthConfig(int logBtnHeight) {
        final int titleDarkColor = Color.parseColor("#1F1A17");
        final int mutedColor = Color.parseColor("#807D77");
        final int brandColor = Color.parseColor("#FF9C42");
        String appPackageName = AppUtils.getAppPackageName();
        // The two agreement links below differ only in the -4 and -3 suffix added to this base.
        String privacyUrlBase = "https://static.example/privacy_policy/prod/" + appPackageName + "/" + appPackageName;
        // The same isHidePrivacyCheckBox flag drives both setCheckboxHidden and setPrivacyState.
        return new AuthUIConfig.Builder()
                .setDialogWidth(DIALOG_WIDTH_DP)
                .setDialogHeight(DIALOG_HEIGHT_DP)
                .setDialogOffsetX(0)
                .setDialogOffsetY(0)
                .setDialogBottom(false)
                .setDialogAlpha(0.55f)
                .setTapAuthPageMaskClosePage(true)

                .setPageBackgroundPath("one_key_login_dialog_bg")
                .setNavHidden(true)
                .setNavReturnHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setNavColor(Color.TRANSPARENT)
                .setBottomNavColor(Color.TRANSPARENT)
                .setLightColor(true)
                .setWebNavColor(Color.WHITE)
                .setWebViewStatusBarColor(Color.WHITE)
                .setWebNavTextColor(titleDarkColor)
                .setWebNavTextSize(16)

                .setLogoImgPath("launch_icon")
                .setLogoWidth(52)
                .setLogoHeight(52)
                .setLogoOffsetY(66)
                .setLogoHidden(false)

                .setNumFieldOffsetY(132)
                .setNumberColor(titleDarkColor)
                .setNumberSize(22)
                .setNumberTextSpace(0.2f)
                .setNumberFieldOffsetX(0)
                .setNumberLayoutGravity(Gravity.CENTER)

                .setSloganHidden(false)
                .setSloganOffsetY(168)
                .setSloganTextColor(mutedColor)
                .setSloganTextSize(12)

                .setSwitchAccHidden(true)
                .setLogBtnOffsetY(210)
                .setLogBtnMarginLeftAndRight(24)
                .setLogBtnHeight(logBtnHeight)
                .setLogBtnTextSize(16)
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnText("本机号一键登录")
                .setLogBtnBackgroundPath("one_key_login_bg")

                .setCheckboxHidden(isHidePrivacyCheckBox)
                .setPrivacyState(isHidePrivacyCheckBox)
                .setCheckBoxWidth(18)
                .setCheckBoxHeight(18)
                .setCheckBoxMarginTop(2)
                .setAppPrivacyOne("用户隐私政策", privacyUrlBase + "-4.html")
                .setAppPrivacyTwo("用户服务协议", privacyUrlBase + "-3.html")
                .setAppPrivacyColor(mutedColor, brandColor)

                .setPrivacyTextSize(11)
                .setPrivacyMargin(24)
                .setPrivacyOffsetY(332)
                .setPrivacyBefore("登录即代表您已阅读并同意")
                .setPrivacyEnd("")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER)
                .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                .create();
    }

    public void destroyOneKeyLogin() {
        // Set first so that any callback already running on the main thread returns early.
        destroyed = true;
        preparing = false;
        loginRequested = false;
        // Cancels queued callbacks, including a pending 350 ms retry.
        mainHandler.removeCallbacksAndMessages(null);
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.setAuthListener(null);
            // Must run before the helper is nulled, because closeStaleAuthPage does nothing once
            // mPhoneNumberAuthHelper is null.
            closeStaleAuthPage();
            mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
            mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
            mPhoneNumberAuthHelper = null;
        }
        mTokenResultListener = null;
        loadingListener = null;
        authTokenListener = null;
        authActivity = null;
        // Stops the activity callback, which would otherwise stay registered on the Application.
        unregisterAuthActivityCenterCallback();
    }

    public interface LoadingListener {
        void showLoadingView(String message);

        void hideLoadingView();
    }


    public interface AuthTokenListener {
        void authTokenSuccess(String authToken);

        void clickOtherLogin();
    }

    public void checkOneKeyLoginEnv() {
        // Ignores taps while a login is already running or the page is up, so a double tap does
        // not start two logins.
        if (destroyed || loginRequested || authPageVisible || mPhoneNumberAuthHelper == null) {
            return;
        }
        // With no auth key set, no loading is shown and loginRequested stays false.
        if (TextUtils.isEmpty(authKey)) {
            showToast("你还没有配置必要参数，请配置后重新打包运行!");
            return;
        }
        loginRequested = true;
        hasRetriedAuthPageExists = false;
        loginStartedAt = SystemClock.elapsedRealtime();
        showLoading("正在打开一键登录...");
        // While a warm-up is running, finishPrepare calls checkLoginEnvironment once it ends.
        if (!preparing) {
            checkLoginEnvironment();
        }
    }

    private void checkLoginEnvironment() {
        if (destroyed || !loginRequested || mPhoneNumberAuthHelper == null) {
            return;
        }
        logLoginStage("check_environment");
        // The reply comes back asynchronously through mTokenResultListener as a success or failure
        // code.
        mPhoneNumberAuthHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);

    }


    /**
     * 一键登录并获取Token
     */
    private void getOneKeyLoginToken() {
        // Checked again because this can run 350 ms later, after the page was closed or the object
        // destroyed.
        if (mPhoneNumberAuthHelper == null || !loginRequested || destroyed) {
            return;
        }
        // Registered before the token request so the SDK's activity is seen from its creation.
        registerAuthActivityCenterCallback();
        logLoginStage("get_login_token");
        mPhoneNumberAuthHelper.getLoginToken(context, LOGIN_TIMEOUT_MS);
    }

    private void closeAuthPage() {
        if (mPhoneNumberAuthHelper == null) {
            return;
        }
        loginRequested = false;
        authPageVisible = false;
        // Drops a pending retry, so a closed page is not reopened.
        mainHandler.removeCallbacksAndMessages(null);
        closeStaleAuthPage();
        hasRetriedAuthPageExists = false;
        hideLoading();
    }

    private void closeStaleAuthPage() {
        if (mPhoneNumberAuthHelper == null) {
            return;
        }
        mPhoneNumberAuthHelper.hideLoginLoading();
        mPhoneNumberAuthHelper.quitLoginPage();
    }

    private boolean retryIfAuthPageExists(TokenRet tokenRet) {
        // Returns true only when a retry was scheduled; the caller then skips the normal failure
        // handling.
        if (hasRetriedAuthPageExists || tokenRet == null) {
            return false;
        }
        String msg = tokenRet.getMsg();
        // Matches on the message text, either the Chinese phrase or "auth page" in any case, not
        // on a result code.
        if (TextUtils.isEmpty(msg)
                || (!msg.contains("授权页已存在")
                && !msg.toLowerCase().contains("auth page"))) {
            return false;
        }
        hasRetriedAuthPageExists = true;
        showLoading("请等待");
        closeStaleAuthPage();
        // The stale page is closed first, and the new token request runs 350 ms later on the main
        // handler.
        mainHandler.postDelayed(this::getOneKeyLoginToken, 350);
        return true;
    }

    private void registerAuthActivityCenterCallback() {
        // A non-null callback means it is already registered, so repeated logins do not stack
        // registrations.
        if (authActivityCenterCallback != null || context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // Without an Application context no callback is registered, and the SDK window keeps its
        // own size.
        if (!(applicationContext instanceof Application)) {
            return;
        }
        authActivityCenterCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (SDK_LOGIN_ACTIVITY_CLASS_NAME.equals(activity.getClass().getName())) {
                    authActivity = activity;
                    logLoginStage("auth_activity_created");
                }
                // Called for every activity; centerAuthActivityWindow itself ignores everything
                // but the SDK's login activity.
                centerAuthActivityWindow(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Applied again on resume so the centered size and dim are restored each time the
                // page returns to the foreground.
                centerAuthActivityWindow(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by reference with the activity saved in onActivityCreated.
                if (activity == authActivity) {
                    authActivity = null;
                    authPageVisible = false;
                    // During a login, such as a retry after an existing page was closed, the
                    // callback stays registered to catch the new login activity.
                    if (!loginRequested) {
                        unregisterAuthActivityCenterCallback();
                    }
                }
            }
        };
        ((Application) applicationContext).registerActivityLifecycleCallbacks(authActivityCenterCallback);
    }

    private void unregisterAuthActivityCenterCallback() {
        if (authActivityCenterCallback == null || context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            ((Application) applicationContext).unregisterActivityLifecycleCallbacks(authActivityCenterCallback);
        }
        authActivityCenterCallback = null;
    }

    private void centerAuthActivityWindow(Activity activity) {
        // Works with any activity, so it filters by class name first.
        if (activity == null || !SDK_LOGIN_ACTIVITY_CLASS_NAME.equals(activity.getClass().getName())) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Overrides the window layout so the full-screen SDK activity shows as a centered box of
        // the configured dialog size.
        params.gravity = Gravity.CENTER;
        params.width = dpToPx(activity, DIALOG_WIDTH_DP);
        params.height = dpToPx(activity, DIALOG_HEIGHT_DP);
        params.dimAmount = 0.55f;
        window.setAttributes(params);
        // FLAG_DIM_BEHIND makes dimAmount take effect, giving a 55% dim over the app underneath.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 340 dp at density 2.75 gives 935 + 0.5, cast to 935; 430 dp
        // gives 1182.5 + 0.5 = 1183.
        return (int) (dp * density + 0.5f);
    }

    private void showToast(String msg) {
        // Uses the constructor's context and a long duration for every message.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    private void hideLoading() {
        if (loadingListener != null) {
            loadingListener.hideLoadingView();
        }
    }

    private void showLoading(String msg) {
        if (loadingListener != null) {
            loadingListener.showLoadingView(msg);
        }
    }
}
