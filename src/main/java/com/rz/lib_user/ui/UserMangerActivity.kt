/*
 * Account screen that shows the login state held by UserInfoManger and offers logout and account
 * deletion behind confirmation dialogs. initView fills in the phone, account status, VIP type and
 * expiry once. Logout clears the stored login info locally and finishes. Deletion passes the
 * stored token to the view model's logOff, and initData's collector clears the login info and
 * finishes only when logOffResult delivers true. Reads from the login entity are wrapped in
 * runCatching, so a failing read shows a placeholder instead of crashing.
 */
package com.rz.lib_user.ui

import android.app.AlertDialog
import android.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.activity.MVVMBaseActivity
import com.lanrania.lib_base.entity.LoginEntity
import com.lanrania.lib_base.utils.StatusBarUtils
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.databinding.ActivityUserMangerLayoutBinding
import com.rz.lib_user.model.UserInfoViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class UserMangerActivity : MVVMBaseActivity<UserInfoViewModel, ActivityUserMangerLayoutBinding>() {

  override fun createViewModel(): UserInfoViewModel {
    return UserInfoViewModel()
  }

  override fun createViewBinding(): ActivityUserMangerLayoutBinding {
    return ActivityUserMangerLayoutBinding.inflate(layoutInflater)
  }

  override fun initView() {
    StatusBarUtils.setStatusBar(this, "#FFFFFF")
    notifyUserInfo(binding)
    binding.ivBack.setOnClickListener { finish() }
    binding.tvExit.setOnClickListener{ 
      showExitConfirmDialog()}
    binding.tvOff.setOnClickListener {
      showLogOffConfirmDialog()
    }
  }

  /**
   * A null login entity shows fixed not-logged-in texts.
   */
  private fun notifyUserInfo(binding: ActivityUserMangerLayoutBinding) {
    val info = UserInfoManger.getLoginInfo()
    if(info == null) {
      binding.tvPhone.text = "未登录"
      binding.tvAccountStatus.text = "当前暂无账号信息"
      binding.tvVipStatus.text = "普通用户"
      binding.tvVipExpire.text = "--"
    }else{
      binding.tvPhone.text = maskPhone(runCatching { info.user_info.phone }.getOrNull())
      binding.tvAccountStatus.text = "当前账号已登录"
      // If getVipType throws, the label falls back to the ordinary-user text.
      binding.tvVipStatus.text = runCatching { UserInfoManger.getVipType() }.getOrDefault("普通用户")
      binding.tvVipExpire.text = vipExpireText(info)
    }
  }

  private fun showExitConfirmDialog() {
    AlertDialog.Builder(this)
      .setTitle("退出登录")
      .setMessage("退出后不会删除账号数据，再次使用需要重新登录。")
      .setPositiveButton("退出") { _, _ ->
        UserInfoManger.clearLoginInfo()
        finish()
      }
      .setNegativeButton("取消", null)
      .create()
      .show()
  }
  private fun showLogOffConfirmDialog() {
    val dialog = AlertDialog.Builder(this)
      .setTitle("注销账号")
      .setMessage(
        "请注意，账号一旦注销不可恢复，账号下的所有数据和会员权益将被丢弃。\n" +
        "\n" +
        "申请注销需满足以下条件：\n" +
        "1. 近一个月内账号保持稳定状态，未进行绑定其他账号、付费等敏感操作。\n" +
        "2. 账号上没有待结算或未取消的付费服务，如连续订阅会员需先取消订阅。"
      )
      .setPositiveButton("确认注销") { _, _ ->
        val token = UserInfoManger.getToken()
        // A missing token only shows a toast and sends no request.
        if (token != null) {
          model.logOff(token)
        } else {
          ToastUtils.showShort("token为空")
        }
      }
      .setNegativeButton("取消", null)
      .create()
    // The positive button is recolored in the show listener because getButton finds nothing until
    // the dialog has been shown. The safe call covers a null button.
    dialog.setOnShowListener {
      // 将注销设为红色
      dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(Color.parseColor("#D64545"))
    }
    dialog.show()
  }

  /**
   * Example: "13812345678" becomes "138****5678" (indices 3 to 6 are replaced). A null or blank
   * value gives "--". Any length other than 11, such as "+8613812345678", is returned unmasked.
   */
  private fun maskPhone(phone: String?): String {
    val value = phone.orPlaceholder()
    if (value.length != 11) {
      return value
    }
    return value.replaceRange(3, 7, "****")
  }

  private fun String?.orPlaceholder(): String {
    return if (isNullOrBlank()) "--" else this
  }

  /**
   * A user who is not VIP, or a checkVip call that throws, gives the not-activated text. A VIP
   * whose expiry date is missing or unreadable gives "--".
   */
  private fun vipExpireText(info: LoginEntity): String {
    val isVip = runCatching { UserInfoManger.checkVip() }.getOrDefault(false)
    if (!isVip) {
      return "未开通"
    }
    return runCatching { info.user_info.vip_info.overdue_date }.getOrNull().orPlaceholder()
  }

    /**
     * receiveAsFlow hands each result to one receiver only. The collector runs in lifecycleScope,
     * so it is cancelled when the activity is destroyed. A false result is ignored and the screen
     * stays open.
     */
    override fun initData() {
      lifecycleScope.launch {
        launch{
          // 注销成功后清除登录信息并关闭页面
          model.logOffResult.receiveAsFlow().collectLatest { success ->
            if (success) {
              UserInfoManger.clearLoginInfo()
              finish()
            }
          }
        }
      }
    }
}
