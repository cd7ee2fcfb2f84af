/*
 * Shows a membership purchase screen with a goods list, a WeChat/AliPay selector, user reviews and
 * a pulsing buy button. initView wires the views and the pay-way state, then initData starts the
 * view-model observers before requesting goods. A buy tap runs several checks, then asks the view
 * model to place an order; order results arrive on channels and are handed to the WeChat SDK or
 * the AliPay handler. A payment success passed to handlePayRet starts a bounded polling loop that
 * refreshes login info until the user is VIP, time runs out or retries are used up. A back press
 * may show a retention dialog once, with the lifetime plan preselected.
 */
package com.rz.lib_user.ui.vip

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import androidx.activity.addCallback
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.activity.MVVMBaseActivity
import com.lanrania.lib_base.adapter.ViewBindAdapter
import com.lanrania.lib_base.adapter.bindAdapter
import com.lanrania.lib_base.common.event.Event
import com.lanrania.lib_base.common.statistics.MobClickUtils
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.lanrania.lib_base.utils.DensityUtil
import com.lanrania.lib_base.utils.StatusBarUtils
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.adapter.GoodsAdapter
import com.rz.lib_user.databinding.ActivityVipLayoutBinding
import com.rz.lib_user.databinding.ItemUserEvaluationLayoutBinding
import com.rz.lib_user.dialog.RetentionDialog
import com.rz.lib_user.entity.PayWayEnum
import com.rz.lib_user.entity.PrivacyUrlType
import com.rz.lib_user.entity.UserEvaluationEntity
import com.rz.lib_user.entity.WxOrderEntity
import com.rz.lib_user.model.VipViewModel
import com.rz.lib_user.ui.OneClickLoginActivity
import com.rz.lib_user.ui.PrivacyActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import me.leefeng.promptlibrary.PromptDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 获取会员 页面
 */
class VipActivity : MVVMBaseActivity<VipViewModel, ActivityVipLayoutBinding>() {

    companion object {
        /**
         * Polling stops at whichever limit comes first: 5 retries or 3000 ms since the sync began.
         * Each retry waits until the next whole second of elapsed time.
         */
        private const val VIP_SYNC_MAX_RETRY_COUNT = 5
        private const val VIP_SYNC_RETRY_INTERVAL = 1000L
        private const val VIP_SYNC_MAX_BLOCKING_TIME = 3000L
        private const val WX_PAY_LOG_TAG = "WeChatPay"

        /**
         * Takes an Activity rather than any Context, so the intent starts from an existing
         * activity task without needing a new-task flag.
         */
        fun start(context: Activity) {
            val intent = Intent(context, VipActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Currently selected payment method. initPayWay sets a default from the switch config, the two
     * buttons change it, and clickPay sends it with the order.
     */
    private var payWayEnum = PayWayEnum.WX_PAY
    /**
     * True while a post-payment VIP sync is running. It is cleared on success or when the retry
     * limits are reached.
     */
    private var isQueryingVipAfterPay = false
    /**
     * Time the sync started. retryQueryVipAfterPay measures the 3000 ms budget from this value.
     */
    private var vipSyncStartTime = 0L

    /**
     * Lazily created and shared with clickPay, handlePayRet and handleBack, which all read its
     * current selection.
     */
    internal val goodsAdapter: GoodsAdapter by lazy {
        GoodsAdapter(this)
    }

    /**
     * Loading dialog shown during the VIP sync. It is lazy, so its first use creates it on this
     * activity.
     */
    internal val dialog: PromptDialog by lazy {
        PromptDialog(this)
    }

    private var startTime: Long = 0
    /**
     * Becomes true once the retention dialog has been shown, so a later back press finishes the
     * screen instead of showing the dialog again.
     */
    private var showRetentionDialog = false

    /** The buy button's endless pulse, cancelled in onDestroy so it lets the screen go. */
    private var buyAnimator: ValueAnimator? = null

    override fun createViewModel(): VipViewModel {
        return ViewModelProvider(this).get(VipViewModel::class.java)
    }

    override fun createViewBinding(): ActivityVipLayoutBinding {
        return ActivityVipLayoutBinding.inflate(layoutInflater)
    }


    override fun initView() {
        // EventBus throws if the same subscriber registers twice, so this must run once per
        // instance and stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // Both the system back action and the toolbar back icon go through handleBack, so the
        // retention logic applies to either.
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }

        //修改状态栏颜色，和状态栏字体颜色
        StatusBarUtils.setLightStatusBar(this, "#111111")

        startTime = System.currentTimeMillis()

        binding.imgBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.ivPurchase.setOnClickListener {
            clickPay()
        }
        binding.tvVipProtocol.setOnClickListener {
            PrivacyActivity.start(this, PrivacyUrlType.VIP_BUY_PRIVACY)
        }
        binding.btnWechatPay.setOnClickListener {
            payWayEnum = PayWayEnum.WX_PAY
            notifyPayWayUI(binding)
        }
        binding.btnAliPay.setOnClickListener {
            payWayEnum = PayWayEnum.AL_PAY
            notifyPayWayUI(binding)
        }
        // initPayWay must run before notifyPayWayUI, so the checked state shows the config-chosen
        // default rather than the field's initial WX_PAY.
        initPayWay(binding)
        notifyPayWayUI(binding)
        initNsvScrollListener(binding)
        initUserEvaluationAdapter(binding)
        initGoodAdapter(binding)
        initBuyAnimation(binding)
    }

    private fun initPayWay(binding: ActivityVipLayoutBinding) {
        // The first two branches both pick WeChat. The result is WX_PAY whenever WeChat is shown
        // and AL_PAY otherwise, whatever the AliPay switch says.
        payWayEnum = if (SwitchConfigUtils.isShowWxPay() && SwitchConfigUtils.isShowAlPay()) {
            PayWayEnum.WX_PAY
        } else if(SwitchConfigUtils.isShowWxPay()) {
            PayWayEnum.WX_PAY
        } else {
            PayWayEnum.AL_PAY
        }

        binding.btnAliPay.visibility = if (SwitchConfigUtils.isShowAlPay()) View.VISIBLE else View.GONE
        binding.btnWechatPay.visibility = if (SwitchConfigUtils.isShowWxPay()) View.VISIBLE else View.GONE
    }

    override fun initData() {
        // Observers start before the goods request, so the first goods emission is collected.
        setObserver()
        model.getGoodsInfo()
    }

    /**
     * Keeps the two buttons mutually exclusive by setting both checked states from payWayEnum.
     */
    private fun notifyPayWayUI(binding: ActivityVipLayoutBinding) {
        when (payWayEnum) {
            PayWayEnum.WX_PAY -> {
                binding.btnAliPay.isChecked = false
                binding.btnWechatPay.isChecked = true
            }
            PayWayEnum.AL_PAY -> {
                binding.btnAliPay.isChecked = true
                binding.btnWechatPay.isChecked = false
            }
        }
    }

    private fun initNsvScrollListener(binding: ActivityVipLayoutBinding) {
        //设置顶部背景色透明度
        binding.nsv.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY < binding.clTop.measuredHeight) {
                binding.clTop.setBackgroundColor(Color.TRANSPARENT)
            } else {
                binding.clTop.setBackgroundColor(Color.parseColor("#111111"))
            }
        }
    }

    private lateinit var userEvaluationAdapter: ViewBindAdapter<UserEvaluationEntity,ItemUserEvaluationLayoutBinding>
    private fun initUserEvaluationAdapter(binding: ActivityVipLayoutBinding) {
        //用户评价部分
        binding.rvUserEvaluationContent.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds 13 dp below every review item, including the last one.
                outRect.set(0, 0, 0, DensityUtil.dp2px(this@VipActivity, 13f))
            }
        })

        // bindAdapter installs the layout manager and bind callback. The static review list is
        // submitted once and never refreshed.
        userEvaluationAdapter = binding.rvUserEvaluationContent.bindAdapter<UserEvaluationEntity,ItemUserEvaluationLayoutBinding> {
            layoutManger = LinearLayoutManager(this@VipActivity).apply {
                orientation = RecyclerView.VERTICAL
            }
            onBindView { itemBinding, data, pos ->
                itemBinding.tvUserName.text = data.userName
                itemBinding.tvMarket.text = data.market
                itemBinding.tvContent.text = data.evaluation
                itemBinding.ivAvatar.setImageResource(data.avatar)
            }
        }
        userEvaluationAdapter.submitList(UserEvaluationEntity.getList())
    }


    private fun initGoodAdapter(binding: ActivityVipLayoutBinding) {
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvGoods.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Adds 10 dp to the right of each goods card as horizontal spacing.
                outRect.set(0, 0, DensityUtil.dp2px(this@VipActivity, 10f), 0)
            }
        })
        with(binding.rvGoods) {
            this.layoutManager = layoutManager
            // Tapping a card only scrolls it into view; the selection itself is tracked by
            // GoodsAdapter.
            goodsAdapter.setOnItemClickListener(object : GoodsAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    binding.rvGoods.smoothScrollToPosition(position)
                }
            })
            adapter = goodsAdapter
        }
    }

    private fun initBuyAnimation(binding: ActivityVipLayoutBinding) {
        //购买按钮放大缩小动画
        val animator = ValueAnimator.ofFloat(0.9f, 1.0f)
        animator.duration = 500 // 动画时长
        animator.repeatCount = ValueAnimator.INFINITE // 无限循环
        animator.repeatMode = ValueAnimator.REVERSE // 反向播放
        buyAnimator = animator
        animator.start()
        animator.addUpdateListener {
            val scale = it.animatedValue as Float
            binding.ivPurchase.scaleX = scale
            binding.ivPurchase.scaleY = scale
        }
    }

    /**
     * 点击支付
     */
    private fun clickPay() {
        // Checks run in order: login (otherwise it opens one-click login), the AliPay app when
        // AliPay is chosen, lifetime membership, the selected goods, then the token. Any failure
        // shows a toast and no order is placed.
        if (!UserInfoManger.checkLogin()) {
            this@VipActivity.startActivity(
                Intent(
                    this@VipActivity,
                    OneClickLoginActivity::class.java
                )
            )
            ToastUtils.showShort("请先登录")
            return
        }
        if (payWayEnum == PayWayEnum.AL_PAY && !AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
            ToastUtils.showShort("请先安装支付宝")
            return
        }
        // Lifetime members are detected by comparing the vip type string with the lifetime label.
        if (UserInfoManger.getVipType() == "永久会员") {
            ToastUtils.showShort("永久会员无需重新购买")
            return
        }
        val goods = goodsAdapter.getCurrentData()
        if (goods == null) {
            ToastUtils.showShort("商品信息为空")
            return
        }
        val token = UserInfoManger.getToken()

        if (token == null) {
            ToastUtils.showShort("token获取为空")
            return
        }
        // The order result comes back through wxOrderEntity or alOrderEntity, collected in
        // setObserver.
        model.addOrder(token, payWayEnum, goods)
    }

    internal fun callWxPay(wxOrderEntity: WxOrderEntity) {
        // stage holds the last step reached, so a failure log or the catch block reports where the
        // launch stopped.
        var stage = "create_api"
        try {
            val wxKey = SwitchConfigUtils.getWxKey()
            val msgApi = WXAPIFactory.createWXAPI(this, wxKey, false)

            stage = "check_availability"
            // Without the WeChat app, no request is sent and the user sees an error toast.
            if (!msgApi.isWXAppInstalled) {
                logWxPayLaunchFailure(stage, "sdk_unavailable")
                showWxPayLaunchError("当前无法调用微信，请确认微信可正常使用")
                return
            }

            stage = "register_app"
            val isRegistered = msgApi.registerApp(wxKey)
            // A failed registration is only logged; the pay request is still built and sent.
            if (!isRegistered) {
                Log.w(WX_PAY_LOG_TAG, "stage=$stage, result=false")
            }

            stage = "build_request"
            // Copies the order fields one to one onto the SDK request. paySign goes into sign.
            val request = PayReq().apply {
                appId = wxOrderEntity.appId
                partnerId = wxOrderEntity.partnerId
                prepayId = wxOrderEntity.prepayId
                packageValue = wxOrderEntity.packageValue
                nonceStr = wxOrderEntity.nonceStr
                timeStamp = wxOrderEntity.timeStamp
                sign = wxOrderEntity.paySign
            }

            stage = "send_request"
            // Only a rejected send is reported here. The payment outcome is not known at this
            // point.
            if (!msgApi.sendReq(request)) {
                logWxPayLaunchFailure(stage, "send_req_rejected")
                showWxPayLaunchError("未能调起微信支付，请稍后重试")
            }
        } catch (exception: Exception) {
            logWxPayLaunchFailure(stage, "exception", exception)
            showWxPayLaunchError("未能调起微信支付，请稍后重试")
        }
    }

    private fun showWxPayLaunchError(message: String) {
        // AliPay is suggested as an alternative only when its button is visible, which means the
        // switch config enabled it.
        ToastUtils.showShort(
            if (binding.btnAliPay.visibility == View.VISIBLE) {
                "$message，或选择支付宝"
            } else {
                message
            }
        )
    }

    private fun logWxPayLaunchFailure(
        stage: String,
        reason: String,
        exception: Exception? = null
    ) {
        // This lookup tells a disabled WeChat apart from one that is not visible or not installed.
        // Its own failures are turned into the log string rather than thrown.
        val wxAppInfo = try {
            val applicationInfo = packageManager.getApplicationInfo("com.tencent.mm", 0)
            "visible, enabled=${applicationInfo.enabled}"
        } catch (_: PackageManager.NameNotFoundException) {
            "not_visible_or_not_installed"
        } catch (exception: Exception) {
            "query_failed:${exception.javaClass.simpleName}"
        }
        Log.e(
            WX_PAY_LOG_TAG,
            "launch failed: stage=$stage, reason=$reason, " +
                    "device=${Build.MANUFACTURER}/${Build.MODEL}, " +
                    "android=${Build.VERSION.RELEASE}, api=${Build.VERSION.SDK_INT}, " +
                    "wechat=[$wxAppInfo], exception=${exception?.javaClass?.name ?: "none"}"
        )
    }


    /**
     * Only true starts the sync and the upload; false is ignored. The upload uses the goods
     * selected now, with the price passed through toLong. Any exception there is printed, so it
     * cannot undo the sync already started.
     */
    internal fun handlePayRet(obj: Boolean) {
        if (obj) {
            queryVipAfterPay()
            //支付成功时上传归因信息
            try {
                goodsAdapter.getCurrentData()?.let {
                    GuiYinUploadUtils.payAction(
                        this,
                        application,
                        it.goods_price.toLong(),
                        UserInfoManger.getToken()
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun queryVipAfterPay() {
        // Both the AliPay result and EventBus type 4 reach handlePayRet, so a second success while
        // a sync is running is ignored here. The attribution upload in handlePayRet is not covered
        // by this guard.
        if (isQueryingVipAfterPay) return
        // Set before the first query, so a second success arriving meanwhile returns early.
        isQueryingVipAfterPay = true
        vipSyncStartTime = System.currentTimeMillis()
        dialog.showLoading("会员权益同步中")
        queryVipAfterPay(0)
    }

    /**
     * Each attempt refreshes login info and then checks VIP status. Both callbacks switch to the
     * UI thread, because they touch the flag, the dialog and toasts.
     */
    internal fun queryVipAfterPay(retryCount: Int) {
        UserInfoManger.checkLoginInfoValid(object : UserInfoManger.LoginListener {

            override fun success() {
                runOnUiThread {
                    if (UserInfoManger.checkVip()) {
                        isQueryingVipAfterPay = false
                        dialog.dismissImmediately()
                        ToastUtils.showShort("会员已生效")
                    } else {
                        retryQueryVipAfterPay(retryCount)
                    }
                }
            }

            override fun fail() {
                runOnUiThread {
                    retryQueryVipAfterPay(retryCount)
                }
            }
        })
    }

    private fun retryQueryVipAfterPay(retryCount: Int) {
        // Example: at 1300 ms elapsed the delay is 1000 - 300 = 700 ms, so the next attempt lands
        // near 2000 ms. Attempts therefore fall near whole seconds, and the 3000 ms limit usually
        // ends polling before 5 retries.
        val elapsedTime = System.currentTimeMillis() - vipSyncStartTime
        if (elapsedTime >= VIP_SYNC_MAX_BLOCKING_TIME ||
            retryCount >= VIP_SYNC_MAX_RETRY_COUNT
        ) {
            isQueryingVipAfterPay = false
            dialog.dismissImmediately()
            ToastUtils.showShort("支付成功，会员权益同步中，请稍后查看")
            return
        }

        // The delayed retry runs in lifecycleScope, so it is cancelled along with the activity.
        lifecycleScope.launch {
            delay(VIP_SYNC_RETRY_INTERVAL - elapsedTime % VIP_SYNC_RETRY_INTERVAL)
            queryVipAfterPay(retryCount + 1)
        }
    }

    private fun setObserver() {
        // Four child coroutines each collect one stream. Null goods lists are skipped. The order
        // channels are read through receiveAsFlow, so each order is consumed once by this single
        // collector.
        lifecycleScope.launch {
            launch {
                model.goodsInfoList.filterNotNull().collect {
                    handleGoodsList(it)
                }
            }
            launch {
                model.wxOrderEntity.receiveAsFlow().collect {
                    handleWxOrder(it)
                }
            }
            launch {
                model.alOrderEntity.receiveAsFlow().collect {
                    handleAliPayOrder(it)
                }
            }
            launch {
                model.loadingState.collect {
                    handleLoadingStatus(it)
                }
            }
        }
    }

    /**
     * Type 3 closes the screen. Type 4 carries a Boolean payment result; a non-Boolean obj fails
     * the cast and is logged instead of crashing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: Event) {
        when (event.type) {
            3 -> {
                finish()
            }

            4 -> kotlin.runCatching {
                handlePayRet(event.obj as Boolean)
            }.onFailure {
                LogUtils.e(it.message)
            }

        }
    }

    private fun handleBack() {
        // The screen finishes at once if the dialog was already shown, the user is already VIP, or
        // the list has no lifetime plan. Otherwise the lifetime plan is selected and the retention
        // dialog opens.
        if (showRetentionDialog) {
            finishAfterTransition()
            return
        }
        if (UserInfoManger.checkVip()) {
            finishAfterTransition()
            return
        }
        val pos = goodsAdapter.data?.indexOfFirst { it.goods_name == "永久会员" }?.takeIf { it >= 0 }
        if (pos != null) {
            goodsAdapter.setPos(pos)
        }
        if (pos == null) {
            finishAfterTransition()
            return
        }
        RetentionDialog()
            .setClickListener(object : RetentionDialog.Listener {
                override fun cancel() {
                    MobClickUtils.trackEvent(this@VipActivity, "retention_dialog_cancel")
                    // Calling handleBack again finishes the screen, because showRetentionDialog is
                    // already true by then.
                    handleBack()
                }

                override fun confirm() {
                    MobClickUtils.trackEvent(this@VipActivity, "retention_dialog_pay")
                    // Confirm pays for the lifetime plan, which handleBack selected before showing
                    // the dialog.
                    clickPay()
                }
            })
            .show(supportFragmentManager, "")
        // Set right after show is called, before the user can tap either button.
        showRetentionDialog = true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling stops the infinite pulse, so its listener no longer updates ivPurchase after
        // the screen is gone.
        buyAnimator?.cancel()
    }
}
