/*
 * Gates a caller's action behind an ad or a purchase prompt. Each check method tests gates such as
 * VIP status, audit mode, the purchase switch or a per-function rule, and runs doSomething at once
 * when a gate lets the user through. Otherwise it hands the action to a show method, which passes
 * it to AdShowHelper along with the current VIP flag and a per-screen ad key. The combined
 * pay-or-ad methods take the purchase path when SwitchConfigUtils.isShowUser() is true and the ad
 * path otherwise.
 */
package com.lanrania.module_custom.ad

import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity

import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.dialog.AdDialog
import com.lanrania.lib_base.dialog.PayDialog
import com.lanrania.module_ad_switch_manager.AdShowHelper
import com.lanrania.module_ad_switch_manager.utils.AdFunClickUtils
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.ui.vip.VipActivity

object AdSimpleUtils {

    /** 显示半屏插屏 */
    fun showHalfInteractionAd(
        activity: FragmentActivity,
        adKey: String = activity.localClassName + "_half_interaction",
        doSomething: (() -> Unit)? = null
    ) {
        // The cast always succeeds because FragmentActivity extends ComponentActivity. VIP status
        // is read on every call, so a user who just bought VIP is passed as VIP. The default key
        // is the activity's localClassName plus a suffix, so each screen gets its own key.
        AdShowHelper.loadHalfInteractionAd(
            activity as ComponentActivity, UserInfoManger.checkVip(), adKey, doSomething
        )
    }

    /** 显示激励视频 */
    fun showIncentiveVideoAd(
        activity: FragmentActivity,
        adKey: String = activity.localClassName + "_incentive_video",
        doSomething: () -> Unit
    ) {
        AdShowHelper.loadIncentiveVideo(activity, adKey, UserInfoManger.checkVip()) {
            doSomething()
        }
    }

    /** 先提示广告内容，再显示激励视频 */
    fun showIncentiveVideoAdAfterDialog(
        activity: FragmentActivity,
        adKey: String = activity.localClassName + "_incentive_video",
        doSomething: () -> Unit
    ) {
        // AdShowHelper hands loadIncentiveVideo to the first lambda, and this code starts the
        // video only when the user confirms the AdDialog. The second lambda forwards to
        // doSomething.
        AdShowHelper.loadIncentiveVideoAfterDialog(activity, adKey, UserInfoManger.checkVip(), { loadIncentiveVideo ->
            val dialog = AdDialog()
            dialog.setDialogListener(object : AdDialog.DialogListener {
                override fun onConfirm() {
                    loadIncentiveVideo()
                }
            })
            dialog.show(activity.supportFragmentManager, "")
        }, {
            doSomething()
        })
    }

    /** 检查是否显示半屏插屏 */
    fun checkShowHalfInteractionAd(
        activity: FragmentActivity,
        funPos: Int,
        adKey: String = activity.localClassName + "_half_interaction",
        doSomething: () -> Unit
    ) {
        // In audit mode the action runs with no ad, before the per-function check is consulted.
        if (SwitchConfigUtils.isAuditMode()) {
            doSomething()
            return
        }
        // AdFunClickUtils decides per function position whether this click should show an ad; when
        // it returns false, the action runs directly.
        if (AdFunClickUtils.checkShowAd(funPos)) {
            showHalfInteractionAd(activity, adKey, doSomething)
        } else {
            doSomething()
        }
    }

    /** 检查是否显示激励视频 */
    fun checkShowIncentiveVideoAd(
        activity: FragmentActivity,
        funPos: Int,
        adKey: String = activity.localClassName + "_incentive_video",
        doSomething: () -> Unit
    ) {
        // Only the function position decides here; VIP status is passed on inside
        // showIncentiveVideoAd.
        if (AdFunClickUtils.checkShowAd(funPos)) {
            showIncentiveVideoAd(activity, adKey) {
                doSomething()
            }
        } else {
            doSomething()
        }
    }

    /** 检查是否显示激励视频 */
    fun checkShowIncentiveVideoAdAfterDialog(
        activity: FragmentActivity,
        funPos: Int,
        adKey: String = activity.localClassName + "_incentive_video",
        doSomething: () -> Unit
    ) {
        if (SwitchConfigUtils.isAuditMode()) {
            doSomething()
            return
        }
        if (AdFunClickUtils.checkShowAd(funPos)) {
            showIncentiveVideoAdAfterDialog(activity, adKey) {
                doSomething()
            }
        } else {
            doSomething()
        }
    }

    /** 检查跳转内购界面 */
    fun checkShowPay(
        activity: FragmentActivity,
        funPos: Int,
        adKey: String = activity.localClassName + "_pay",
        doSomething: () -> Unit
    ) {
        // The three early returns run the action for VIP users, when purchase prompts are switched
        // off, and while free use is open for funPos. Because of this order, VIP users never reach
        // the free-use check.
        if (UserInfoManger.checkVip()) {
            doSomething()
            return
        }
        if (SwitchConfigUtils.isShowUser().not()) {
            doSomething()
            return
        }
        //免费使用时间开启
        if (SwitchConfigUtils.checkFreeUse(funPos)) {
            doSomething()
            return
        }
        // Past the gates, doSomething is not run here: the PayDialog only opens VipActivity on
        // confirm, and adKey doubles as the dialog's fragment tag.
        val dialog = PayDialog()
        dialog.setDialogListener(object : PayDialog.DialogListener {
            override fun onConfirm() {
                VipActivity.start(activity)
            }
        })
        dialog.show(activity.supportFragmentManager, adKey)
    }

    /**
     * 检查跳转激励视频或内购界面
     * @param payFunPos：需要跳转内购的功能位
     * @param incentiveFunPos：需要显示激励视频的功能位
     */
    fun checkShowPayAndIncentiveVideoAdAfterDialog(
        activity: FragmentActivity,
        payFunPos: Int,
        incentiveFunPos: Int = payFunPos,
        adKey: String = activity.localClassName + "_payAndIncentiveVideo",
        doSomething: () -> Unit
    ) {
        // VIP users skip both paths. With purchase prompts on, the pay dialog flow is used;
        // otherwise the rewarded-video flow runs with incentiveFunPos, which defaults to
        // payFunPos.
        if (UserInfoManger.checkVip()) {
            doSomething()
            return
        }
        if (SwitchConfigUtils.isShowUser()) {
            checkShowPay(activity, payFunPos, adKey) {
                doSomething()
            }
        } else {
            checkShowIncentiveVideoAdAfterDialog(activity, incentiveFunPos, adKey) {
                doSomething()
            }
        }
    }

    /**
     * 检查跳转半屏插屏或内购界面
     * @param payFunPos：需要跳转内购的功能位
     * @param halfInteractionFunPos：需要显示半屏插屏的功能位
     */
    fun checkShowPayAndHalfInteractionAd(
        activity: FragmentActivity,
        payFunPos: Int,
        halfInteractionFunPos: Int = payFunPos,
        adKey: String = activity.localClassName + "_payAndHalfInteraction",
        doSomething: () -> Unit
    ) {
        // Same choice as the method above, with the half-screen interstitial as the ad path and
        // halfInteractionFunPos defaulting to payFunPos.
        if (UserInfoManger.checkVip()) {
            doSomething()
            return
        }

        if (SwitchConfigUtils.isShowUser()) {
            checkShowPay(activity, payFunPos, adKey) {
                doSomething()
            }
        } else {
            checkShowHalfInteractionAd(activity, halfInteractionFunPos, adKey) {
                doSomething()
            }
        }
    }
}
