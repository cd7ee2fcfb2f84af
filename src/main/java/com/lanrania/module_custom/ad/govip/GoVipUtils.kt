/*
 * Decides whether a go-VIP button is shown and wires it to open VipActivity. The button appears
 * only for non-VIP users when purchase prompts are on and audit mode is off.
 */
package com.lanrania.module_custom.ad.govip

import android.view.View

import androidx.fragment.app.FragmentActivity

import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.ext.gone
import com.lanrania.lib_base.ext.visible
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.ui.vip.VipActivity

object GoVipUtils {

    fun View.setBtnGoVip(activity: FragmentActivity) {
        if (isShowBtnGoVip()) {
            visible()
            // The click listener is set only on the visible branch.
            setOnClickListener {
                VipActivity.start(activity)
            }
        } else {
            gone()
        }
    }

    fun isShowBtnGoVip(): Boolean {
        if (UserInfoManger.checkVip()) return false
        if (SwitchConfigUtils.isShowUser().not()) return false
        if (SwitchConfigUtils.isAuditMode()) return false
        return true
    }

}
