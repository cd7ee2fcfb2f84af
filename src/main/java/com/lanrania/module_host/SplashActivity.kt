/*
 * Runs the launch screen, where a progress bar driven by a ValueAnimator paces each start path and
 * also acts as its timeout. On a cold start, a short 0→10 animator waits for the pre-risk config.
 * Its end leads to the privacy dialog, SDK setup and the ad-configuration request. On success, a
 * 10→100 animator polls ad SDK readiness, loads the splash ad once and moves on to MainActivity
 * when it ends or is cancelled. On a hot start (MainActivity already exists), one 0→100 animator
 * loads the hot splash ad and then only finishes this activity, while splashAdListener lets the ad
 * pause, resume or cancel whichever animator is current.
 */
package com.lanrania.module_host

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base_ad.SplashAdListener
import com.lanrania.module_ad_switch_manager.AdShowHelper
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_ad_switch_manager.control.GmAdManager
import com.lanrania.module_host.databinding.ActivitySplashLayoutBinding
import com.lanrania.module_host.dialog.PrivacyAgreementDialog

class SplashActivity : AppCompatActivity() {
    private val binding by lazy { ActivitySplashLayoutBinding.inflate(layoutInflater) }

    private var animator: ValueAnimator? = null

    /**
     * Set when a splash ad load starts, so the per-frame update listeners request it at most once;
     * onDestroy clears it.
     */
    private var hasStartedLoadingSplashAd = false

    private var lastLoadSplashAdTime = 0L
    private var lastCheckTime = 0L

    /**
     * True only between onResume and onPause; jumpMainActivity starts MainActivity only while it
     * holds.
     */
    private var canJump = false

    /** A jump asked for while not in the foreground; the next resume makes it. */
    private var jumpOnResume = false

    private var privacyDialog: PrivacyAgreementDialog? = null

    /**
     * Callbacks from the ad layer, each ignored once the activity is finishing or destroyed and
     * each acting on whichever animator is current at the time of the call.
     */
    private val splashAdListener = object : SplashAdListener {
        override fun jumpToMain() {
            if (!isDestroyed && !isFinishing)
                jumpMainActivity()
        }

        override fun cancelLoadingProgress() {
            if (!isDestroyed && !isFinishing) {
                // Cancelling also runs the current animator's onAnimationCancel, which on the cold
                // path calls jumpMainActivity and on the hot path calls finish().
                binding.progressLine.progress = 100
                animator?.cancel()
            }
        }

        override fun pauseLoadingProgress() {
            if (!isDestroyed && !isFinishing)
                // Pausing holds back the progress timeout while the ad is shown, so the animator
                // cannot end and move on until resumeLoadingProgress.
                animator?.pause()
        }

        override fun resumeLoadingProgress() {
            if (!isDestroyed && !isFinishing) {
                animator?.resume()
            }
        }

    }

    /**
     * Polling period in milliseconds for the ad SDK checks in initAdSdkAndOpenSplashAd.
     */
    private val CHECK_INTERVAL = 200L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, false){}

        // Main activity already running: hot start
        if (AdControlManager.isMainActivityExist()) {
            // The hot splash ad needs a laid-out container; if layout has not happened yet, a
            // one-shot listener that removes itself starts the ad after the first layout pass.
            if (binding.adContainer.isLaidOut && !binding.adContainer.isLayoutRequested) {
                LogUtils.d("开屏启动模式：", "热启动")
                startOpenHotSplashAd()
            } else {
                binding.adContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        binding.adContainer.removeOnLayoutChangeListener(this)
                        LogUtils.d("开屏启动模式：", "热启动")
                        startOpenHotSplashAd()
                    }
                })
            }
        } else {
            LogUtils.d("开屏启动模式：", "冷启动")
            waitAdConfigurationObtained()
        }
    }

    /**
     * jumpOnResume is true here only when jumpMainActivity ran while the activity was paused, so
     * the held-back jump happens now. Otherwise a resume never jumps and only sets canJump.
     */
    override fun onResume() {
        super.onResume()
        canJump = true
        if (jumpOnResume) {
            jumpMainActivity()
        }
    }

    override fun onPause() {
        super.onPause()
        // From here until the next resume, any jump request is deferred through jumpOnResume.
        canJump = false
    }


    override fun onDestroy() {
        super.onDestroy()
        // A failed dismissal is only logged, so the rest of the teardown still runs.
        privacyDialog?.let {
            try {
                if (it.isShowing) {
                    it.dismiss()
                }
            } catch (e: Exception) {
                LogUtils.e("关闭PrivacyAgreementDialog失败: ${e.message}")
            }
        }
        privacyDialog = null
        // The animator is cancelled before its listeners are removed; the cancel and end callbacks
        // this triggers stop at their isDestroyed/isFinishing guards.
        animator?.let {
            if (it.isRunning) it.cancel()
            it.removeAllListeners()
            it.removeAllUpdateListeners()
        }
        animator = null

        binding.adContainer.removeAllViews()
        hasStartedLoadingSplashAd = false
        lastCheckTime = 0L
        lastLoadSplashAdTime = 0L
    }


    private fun jumpMainActivity() {
        // Not in the foreground; the jump happens on the next resume, however often it is asked
        // for meanwhile
        if (!canJump) {
            jumpOnResume = true
            return
        }
        // finish() takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        MainActivity.start(this)
        finish()
    }

    /**
     * Shows the privacy dialog until the user has agreed once, as stored under FIRST_SHOW_PRIVACY
     * in MMKV; if the flag is already true, onAgree runs immediately. Agreeing stores the flag and
     * runs onAgree, while declining finishes the activity and onAgree never runs.
     */
    fun checkShowPrivacyDialog(onAgree: () -> Unit) {
        if (isDestroyed || isFinishing) {
            return
        }
        val privacyAgreed = MMKVUtils.get("FIRST_SHOW_PRIVACY", false)
        if (!privacyAgreed) {
            // A dialog left from an earlier call is dismissed before being replaced, so only one
            // is shown.
            privacyDialog?.dismiss()

            privacyDialog = PrivacyAgreementDialog(this).setListener { isAgree ->
                if (isDestroyed || isFinishing) {
                    return@setListener
                }
                if (isAgree) {
                    MMKVUtils.save("FIRST_SHOW_PRIVACY", true)
                    onAgree.invoke()
                } else {
                    finish()
                }
                privacyDialog = null
            }
            privacyDialog?.show()
        } else {
            onAgree.invoke()
        }
    }

    /**
     * Cold-start first stage: a linear 5 s animator from 0 to 10 that ends early once the pre-risk
     * config request reports finished. For example, if that happens at 1 s, the bar stops near 2
     * and onAnimationEnd fires then; otherwise it fires at 5 s.
     */
    private fun waitAdConfigurationObtained() {
        // Any earlier animator is stopped and stripped of listeners, so its end callback cannot
        // start a second chain.
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
            it.removeAllListeners()
            it.removeAllUpdateListeners()
        }

        animator = ValueAnimator.ofInt(0, 10).apply {
            duration = 5000
            interpolator = LinearInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // A cancel also fires onAnimationEnd, so this guard keeps the update
                    // listener's cancel after destruction from starting the privacy chain.
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    checkShowPrivacyDialog {
                        if (isDestroyed || isFinishing) {
                            return@checkShowPrivacyDialog
                        }
                        MsApplication.context?.initThirdSdk()
                        // On success the ad manager is initialised and the second stage begins; on
                        // failure the bar is filled and the app goes straight to MainActivity.
                        AdControlManager.startObtainAdConfiguration(startRequestSuc = {
                            if (isDestroyed || isFinishing) {
                                return@startObtainAdConfiguration
                            }
                            AdControlManager.init()
                            initAdSdkAndOpenSplashAd()
                        }, startRequestFail = {
                            if (isDestroyed || isFinishing) {
                                return@startObtainAdConfiguration
                            }
                            binding.progressLine.progress = 100
                            jumpMainActivity()
                        })
                    }
                }
            })
            addUpdateListener {
                if (isDestroyed || isFinishing) {
                    animator?.cancel()
                    return@addUpdateListener
                }
                binding.progressLine.progress = it.animatedValue as Int

                if (AdControlManager.getIsRequestPreRiskConfigFinished()) {
                    // end() pushes the final value through this same listener; pausing first makes
                    // the isPaused check skip that pass, so the branch runs once.
                    if (animator != null && !animator!!.isPaused) {
                        animator?.pause()
                        animator?.end()
                    }
                }
            }
        }
        animator?.start()
    }


    /**
     * Cold-start second stage: a 10 s decelerating 10→100 animator that serves as the ad timeout.
     * Each frame updates the bar, polls the ad SDK and starts the splash ad load once the SDK is
     * ready; reaching 100 or a cancel moves on to MainActivity.
     */
    private fun initAdSdkAndOpenSplashAd() {
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
            it.removeAllListeners()
            it.removeAllUpdateListeners()
        }

        animator = ValueAnimator.ofInt(10, 100).apply {
            duration = 10000
            interpolator = android.view.animation.DecelerateInterpolator()
            addUpdateListener {
                if (isDestroyed || isFinishing) {
                    animator?.cancel()
                    return@addUpdateListener
                }
                // When both AdControlManager conditions hold, no splash ad is awaited: the bar is
                // filled and the activity moves on to MainActivity at once.
                if (!GmAdManager.isUseAdExp && AdControlManager.isFinalAdjustOpen()) {
                    animator?.cancel()
                    binding.progressLine.progress = 100
                    jumpMainActivity()
                    return@addUpdateListener
                }

                val percent = it.animatedValue as Int
                binding.progressLine.progress = percent

                val isGmInit = AdControlManager.isInitAdSdk()
                // lastCheckTime starts at 0, so the first frame checks at once. Until the SDK is
                // ready, checkHitApp and checkInitAdSdk run at most every 200 ms; after that, only
                // checkHitApp runs, every 1000 ms. At about 16 ms per frame, that is one check per
                // roughly 13 frames before init.
                if (!isGmInit) {
                    val now = System.currentTimeMillis()
                    if (now - lastCheckTime >= CHECK_INTERVAL) {
                        lastCheckTime = now
                        AdControlManager.checkHitApp()
                        AdControlManager.checkInitAdSdk()
                    }
                } else {
                    val now = System.currentTimeMillis()
                    if (now - lastCheckTime >= CHECK_INTERVAL * 5) {
                        lastCheckTime = now
                        AdControlManager.checkHitApp()
                    }
                }

                // The load begins on the first frame in which the SDK reports itself initialised.
                if (!hasStartedLoadingSplashAd) {
                    if (isGmInit) {
                        hasStartedLoadingSplashAd = true;
                        AdShowHelper.loadSplashAd(this@SplashActivity, binding.adContainer, "splash_page_splash_ad", splashAdListener)
                    }
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    // Reaching 100 is the timeout: the app continues to MainActivity whatever
                    // state the ad is in.
                    binding.progressLine.progress = 100
                    jumpMainActivity()
                }

                // Cancels come from cancelLoadingProgress, the flag check above or teardown;
                // teardown cancels stop at the guard.
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    jumpMainActivity()
                }
            })
        }
        // runOnUiThread runs the block at once on the main thread and otherwise posts it there, so
        // the animator always starts on the main thread whichever thread the success callback
        // uses.
        runOnUiThread() {
            animator?.start()
        }
    }

    /**
     * Hot-start path: resets AdControlManager flags, starts its risk task, then runs one 10 s
     * 0→100 animator that loads the hot splash ad once the SDK is ready. Unlike the cold path, it
     * never starts MainActivity, and ending or cancelling only finishes this activity.
     */
    private fun startOpenHotSplashAd() {
        AdControlManager.resetFlag()
        AdControlManager.startRiskTask()


        animator = ValueAnimator.ofInt(0, 100).apply {
            duration = 10000
            interpolator = android.view.animation.DecelerateInterpolator()
            addUpdateListener {
                if (isDestroyed || isFinishing) {
                    animator?.cancel()
                    return@addUpdateListener
                }
                val percent = it.animatedValue as Int
                binding.progressLine.progress = percent

                if (!hasStartedLoadingSplashAd) {
                    // There is no polling here, so the ad loads only if the SDK reports ready
                    // during some frame before the 10 s run out.
                    if (AdControlManager.isInitAdSdk()) {
                        hasStartedLoadingSplashAd = true;
                        AdShowHelper.loadHotSplashAd(
                            this@SplashActivity,
                            binding.adContainer,
                            splashAdListener
                        )
                    }
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    binding.progressLine.progress = 100
                    finish()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    if (isDestroyed || isFinishing) {
                        return
                    }
                    finish()
                }
            })
        }
        runOnUiThread {
            animator?.start()
        }
    }
}
