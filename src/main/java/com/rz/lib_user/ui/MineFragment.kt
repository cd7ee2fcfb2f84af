/*
 * Builds the "mine" screen: a user-info area that opens account management or login, a banner that
 * opens the VIP screen, and a settings list shown in a RecyclerView. initView wires the click
 * listeners, builds the list adapter from a BindViewAdapterConfig and applies light or dark
 * colours once. onVisible refreshes the login or VIP text and the banner image each time the
 * fragment becomes visible. The adapter is an anonymous ViewBindAdapter whose bind and click
 * handling hand off to the config callbacks, shifting positions by one when a header binding
 * exists.
 */
package com.rz.lib_user.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.adapter.BindViewAdapterConfig
import com.lanrania.lib_base.adapter.DefaultDiffCallback
import com.lanrania.lib_base.adapter.FooterViewHolder
import com.lanrania.lib_base.adapter.HeaderViewHolder
import com.lanrania.lib_base.adapter.ViewBindAdapter
import com.lanrania.lib_base.adapter.ViewBindViewHolder
import com.lanrania.lib_base.ext.gone
import com.lanrania.lib_base.ext.visible
import com.lanrania.lib_base.fragment.BaseVisibleFragment
import com.lanrania.lib_base.utils.AppConstantUtils
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.rz.lib_user.R
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.databinding.FragmentMineLayoutBinding
import com.rz.lib_user.databinding.ItemSettingLayoutBinding
import com.rz.lib_user.entity.PrivacyUrlType
import com.rz.lib_user.entity.SettingItemEntity
import com.rz.lib_user.ui.feedback.FeedbackActivity
import com.rz.lib_user.ui.vip.VipActivity

/**
 * @Description: 我的
 */
class MineFragment : BaseVisibleFragment<BaseViewModel, FragmentMineLayoutBinding>() {

    /**
     * Assigned in initSettingAdapter and null until initView has run.
     */
    private var settingAdapter: ViewBindAdapter<SettingItemEntity, ItemSettingLayoutBinding>? = null

    /**
     * A plain BaseViewModel scoped to this fragment, since the screen has no logic of its own to
     * put there.
     */
    override fun createViewModel(): BaseViewModel {
        return ViewModelProvider(this).get(BaseViewModel::class.java)
    }

    override fun createViewBinding(): FragmentMineLayoutBinding {
        return FragmentMineLayoutBinding.inflate(layoutInflater)
    }

    /**
     * Only wires listeners, the list and the colours here; the login text and banner image are
     * filled in by notifyUserInfo from onVisible.
     */
    override fun initView(containerView: View) {
        binding.run {

            clUserInfo.setOnClickListener {
                // Login is checked at click time, so a login finished elsewhere is seen without
                // rebuilding the view.
                if (UserInfoManger.checkLogin()) {
                    //已登录了
                    startActivity(Intent(requireContext(), UserMangerActivity::class.java))
                } else {
                    //未登录 打开登录
                    startActivity(Intent(requireContext(), OneClickLoginActivity::class.java))
                    // The toast appears while the login activity is being started.
                    ToastUtils.showShort("游客状态 请登录")
                }
            }

            ivBanner.setOnClickListener {
                VipActivity.start(requireActivity())
            }

            //设置设置页面的Adapter
            initSettingAdapter(this)

            // The theme is applied once here, so a later change in AppConstantUtils.isDark() does
            // not reach these views until initView runs again.
            initWhiteOrDarkTheme(this)
        }

    }

    /**
     * Declared as an extension on the binding so onVisible can call it directly on the binding.
     */
    private fun FragmentMineLayoutBinding.notifyUserInfo() {

        // When the switch is off, the login state is never read and the whole user block is
        // hidden.
        if (SwitchConfigUtils.isShowUser()) {

            val loginInfo = UserInfoManger.getLoginInfo()
            // Null login info means guest; non-null info with checkVip() false means an ordinary
            // user. For a VIP, the text is getVipType(), a space, overdue_date and the suffix, so
            // type "A" and date "B" give "A B 到期".
            if (loginInfo != null) {
                //已登录
                if (UserInfoManger.checkVip()) {
                    //vip用户
                    tvLoginStatusTip.text =
                        UserInfoManger.getVipType() + " " + loginInfo.user_info.vip_info.overdue_date + " 到期"
                    ivBanner.setImageResource(R.mipmap.banner_vip_activated)
                } else {
                    //普通用户
                    tvLoginStatusTip.text = "普通用户"
                    ivBanner.setImageResource(R.mipmap.banner_vip_not_activated)
                }
            } else {
                //未登录  游客状态 并设置为非用户
                tvLoginStatusTip.text = "游客状态 请登录"
                ivBanner.setImageResource(R.mipmap.banner_vip_not_activated)
            }
            // The block is made visible only after its text and banner have been set.
            llUserInfo.visible()
        } else {
            //开关不显示 隐藏用户信息
            llUserInfo.gone()
        }

    }

    /**
     * Colours are #AARRGGBB strings; for example "#99FFFFFF" is white with alpha 0x99, that is
     * 153/255, about 60% opaque.
     */
    private fun initWhiteOrDarkTheme(mViewBinding: FragmentMineLayoutBinding) {
        mViewBinding.run {
            if (AppConstantUtils.isDark()) {
                bg.setBackgroundColor(Color.parseColor("#FF151515"))
                clUserInfo.setBackgroundResource(R.drawable.shape_mine_bg_dark)
                rvContent.setBackgroundResource(R.drawable.shape_mine_bg_dark)
                tvPageTitle.setTextColor(Color.parseColor("#FFFFFFFF"))
                tvLoginStatusTip.setTextColor(Color.parseColor("#FFFFFFFF"))
                tvAccountAction.setTextColor(Color.parseColor("#99FFFFFF"))
                ivUserArrow.setImageResource(R.mipmap.icon_right_mine_dark)
            } else {
                bg.setBackgroundColor(Color.parseColor("#FFF4F8FA"))
                clUserInfo.setBackgroundResource(R.drawable.shape_mine_bg_light)
                rvContent.setBackgroundResource(R.drawable.shape_mine_bg_light)
                tvPageTitle.setTextColor(Color.parseColor("#FF1F1A17"))
                tvLoginStatusTip.setTextColor(Color.parseColor("#FF000000"))
                tvAccountAction.setTextColor(Color.parseColor("#FF807D77"))
                ivUserArrow.setImageResource(R.mipmap.icon_right_mine_light)
            }
        }
    }

    /**
     * 初始化设置列表
     */
    private fun initSettingAdapter(mViewBinding: FragmentMineLayoutBinding) {
        mViewBinding.run {
            val config =
                BindViewAdapterConfig<SettingItemEntity, ItemSettingLayoutBinding>().apply {
                    //直接设置 列表的 方向
                    layoutManger = LinearLayoutManager(requireContext()).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    // Colours are chosen on every bind, so rows bound after a theme change use the
                    // new colours, unlike the header views.
                    onBindView { bind, itemData, _ ->
                        bind.ivContent.setImageResource(itemData.icon)
                        bind.tvName.text = itemData.name
                        bind.tvRemarks.text = itemData.remarks

                        if (AppConstantUtils.isDark()) {
                            bind.tvName.setTextColor(Color.parseColor("#E6FFFFFF"))
                            bind.ivBack.setImageResource(R.mipmap.icon_right_mine_dark)
                        }else{
                            bind.tvName.setTextColor(Color.parseColor("#FF1A1A1A"))
                            bind.ivBack.setImageResource(R.mipmap.icon_right_mine_light)
                        }

                    }
                    // Dispatch matches the display name, so if an item's name in
                    // SettingItemEntity.getData() changes without a matching change here, clicking
                    // that item does nothing.
                    onItemClick { _, itemData, _ ->
                        when (itemData.name) {
                            "用户服务协议" -> {
                                PrivacyActivity.start(requireContext(), PrivacyUrlType.USER_PRIVACY)
                            }
                            "用户隐私协议" -> {
                                PrivacyActivity.start(
                                    requireContext(),
                                    PrivacyUrlType.USER_SERVICE
                                )
                            }
                            "关于我们" -> {
                                startActivity(Intent(requireContext(), AboutUsActivity::class.java))
                            }
                            "意见反馈" -> {
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        FeedbackActivity::class.java
                                    )
                                )
                            }
                            "联系我们" -> {
                                // Puts a fixed text on the clipboard and confirms it with a toast.
                                ClipboardUtils.copyText("service_account_demo")
                                ToastUtils.showShort("已将客服微信复制到剪切板中")
                            }
                        }
                    }
                }
            val isRefresh = false
            // An anonymous subclass, so rows are inflated from ItemSettingLayoutBinding with
            // attachToParent false, because the RecyclerView adds each row view itself.
            val adapter = object : ViewBindAdapter<SettingItemEntity, ItemSettingLayoutBinding>(
                DefaultDiffCallback<SettingItemEntity>()
            ) {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // The header and footer holders reuse bindings stored in the adapter; the !!
                    // throws if a header or footer type is reported without its binding.
                    if (viewType == TYPE_HEADER) {
                        return HeaderViewHolder(headerViewBinding!!)
                    }
                    if (viewType == TYPE_FOOTER) {
                        return FooterViewHolder(footerViewBinding!!)
                    }
                    val itemBinding = ItemSettingLayoutBinding.inflate(
                        LayoutInflater.from(rvContent.context),
                        parent,
                        false
                    )
                    return ViewBindViewHolder(itemBinding)
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Only TYPE_NORMAL rows carry list data; header and footer rows are left as
                    // they are.
                    if (getItemViewType(holder.layoutPosition) != TYPE_NORMAL) {
                        return
                    }
                    //有头部时数据下标需要减一
                    val index = if (headerViewBinding != null) {
                        // With a header, layout position 3 becomes data index 2; without one it
                        // stays 3.
                        holder.layoutPosition - 1
                    } else {
                        holder.layoutPosition
                    }
                    @Suppress("UNCHECKED_CAST")
                    val viewHolder = holder as ViewBindViewHolder<ItemSettingLayoutBinding>
                    // Either callback may be null; each callback that is set receives the same
                    // item.
                    config.bindView?.invoke(viewHolder.bindView, getItem(index), index)
                    config.bindViewWithHolder?.invoke(holder, viewHolder.bindView, getItem(index))
                    // The index is worked out again from layoutPosition when the click happens,
                    // not taken from the bind-time position, so it stays right if rows have moved
                    // since binding.
                    holder.itemView.setOnClickListener {
                        val clickIndex = if (headerViewBinding != null) {
                            viewHolder.layoutPosition - 1
                        } else {
                            viewHolder.layoutPosition
                        }
                        config.onItemClickListener?.invoke(viewHolder.bindView, getItem(clickIndex), clickIndex)
                        if (isRefresh) {
                            notifyDataSetChanged()
                        }
                    }
                    holder.itemView.setOnLongClickListener {
                        val longClickIndex = if (headerViewBinding != null) {
                            viewHolder.layoutPosition - 1
                        } else {
                            viewHolder.layoutPosition
                        }
                        config.onItemLongClickListener?.invoke(viewHolder.bindView, getItem(longClickIndex), longClickIndex)
                        if (isRefresh) {
                            notifyDataSetChanged()
                        }
                        // Returning true consumes the long press, so no ordinary click follows it.
                        true
                    }
                }
            }
            // Removes only the first existing decoration before adding the new one, so repeating
            // the setup does not stack offsets while at most one decoration is present.
            config.itemDecorationBlock?.let { block ->
                if (rvContent.itemDecorationCount > 0) {
                    rvContent.removeItemDecoration(rvContent.getItemDecorationAt(0))
                }
                rvContent.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        block.invoke(outRect, view, parent, state)
                    }
                })
            }
            // Falls back to a default LinearLayoutManager if the config leaves layoutManger null.
            rvContent.layoutManager = config.layoutManger ?: LinearLayoutManager(rvContent.context)
            rvContent.adapter = adapter
            // The header and footer are added after the adapter is attached; each is added only if
            // the config supplies it.
            config.headerViewBinding?.let { adapter.addHeader(it) }
            config.footerViewBinding?.let { adapter.addFooter(it) }
            // Stored before the list is submitted; submitList then diffs the items with
            // DefaultDiffCallback.
            settingAdapter = adapter
            //这里设置数据
            adapter.submitList(SettingItemEntity.getData())
        }
    }

    /**
     * Nothing to load, because the list comes from SettingItemEntity.getData() and the user state
     * from UserInfoManger.
     */
    override fun initData() {

    }

    /**
     * Refreshes on every show, so login or VIP changes made in activities opened from this screen
     * appear when the user returns.
     */
    override fun onVisible() {
        binding.notifyUserInfo()
    }

    /**
     * Nothing is paused or released when the fragment is hidden.
     */
    override fun onHidden() {

    }
}
