/*
 * Hosts the app's main screen: a ViewPager holding HomeFragment and MineFragment, bound to a
 * MagicIndicator tab bar through a CommonNavigator driven by MainTabAdapter. The status bar,
 * navigation bar and root background colors are recomputed whenever a page is selected and on
 * every resume. Each resume also requests a half-interstitial ad and a bottom banner, passing the
 * user's VIP status. AdControlManager is told the home activity exists from initData until
 * onDestroy, so those two calls bracket the screen's lifetime.
 */
package com.lanrania.module_host

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.content.Intent
import androidx.activity.addCallback
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ToastUtils
import com.vellevio.lib_base.R
import com.lanrania.lib_base.activity.BaseActivity
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.lanrania.lib_base.utils.AppExit
import com.lanrania.lib_base.utils.StatusBarUtils
import com.lanrania.module_ad_switch_manager.AdShowHelper
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_ad_switch_manager.control.utils.UserDeviceUtils
import com.lanrania.module_custom.ui.HomeFragment
import com.lanrania.module_host.adapter.DefaultViewPagerAdapter
import com.lanrania.module_host.adapter.MainTabAdapter
import com.lanrania.module_host.databinding.ActivityMainBinding
import com.lanrania.module_host.entity.TabInfoEntity
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.ui.MineFragment
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MainActivity : BaseActivity<ActivityMainBinding>() {
    override fun createViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // Back presses go through the dispatcher instead of finishing the activity; AppExit
        // decides whether to exit, and the lambda shows the press-again toast.
        onBackPressedDispatcher.addCallback(this) {
            AppExit.onBackPressed(this@MainActivity, {
                // 再次按返回键退出 App
                ToastUtils.showShort(getString(R.string.base_app_exit_one_more_press))
            })
        }
        // Sets only the initial color; updateBrandStatusBar later overrides it on page selection
        // and on resume.
        StatusBarUtils.setLightStatusBar(this, "#071F19") // 顶部导航栏适配
        initNavAdapter(binding)
    }

    companion object {
        fun start(context: Activity) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun initData() {
        GuiYinUploadUtils.openAction(this, application)
        // 标记已经进入MainActivity
        AdControlManager.setHomeActivityExist(true)
    }

    private fun initNavAdapter(binding: ActivityMainBinding) {
        // The order must match TabInfoEntity.data, because tab position N selects pager page N;
        // index 1 is MineFragment, which updateBrandStatusBar colors differently.
        val fragments = mutableListOf<Fragment>().apply {
            add(HomeFragment())
            add(MineFragment())
        }
        val adapter = MainTabAdapter(this, binding.viewPager, TabInfoEntity.data)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = adapter
        commonNavigator.isAdjustMode = true
        binding.magicIndicator.navigator = commonNavigator
        val viewPagerAdapter =
            DefaultViewPagerAdapter(supportFragmentManager, fragments, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        binding.viewPager.adapter = viewPagerAdapter
        // A limit equal to the fragment count (2) keeps both pages' views alive, so switching tabs
        // does not recreate them.
        binding.viewPager.setOffscreenPageLimit(fragments.size)
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
        // This runs before the listener is added, so no onPageSelected fires for the first page;
        // onResume applies its colors instead.
        binding.viewPager.setCurrentItem(0, false)
        binding.viewPager.addOnPageChangeListener(
            object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    updateBrandStatusBar()
                }
            }
        )
    }

    private fun updateBrandStatusBar() {
        // Page 1 gets its own color, and every other index gets the default. The root background
        // takes the same color, so it matches the status bar.
        val statusBarColor = if (binding.viewPager.currentItem == 1) {
            Color.parseColor("#151515")
        } else {
            Color.parseColor("#071F19")
        }
        window.statusBarColor = statusBarColor
        window.navigationBarColor = Color.parseColor("#071F19")
        binding.root.setBackgroundColor(statusBarColor)

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Passing false for both flags requests light icons, suited to the dark bar colors set
        // above.
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
        // isNavigationBarContrastEnforced exists only from API 29; setting it false stops the
        // system drawing a contrast scrim over the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
    }

    override fun onResume() {
        // Posted to the decor view's queue so the colors are applied after onResume returns rather
        // than during it.
        window.decorView.post {
            updateBrandStatusBar()
        }
        // 检查是否展示半插广告
        AdShowHelper.loadHalfInteractionAd(this, UserInfoManger.checkVip(), "home_half_interaction")
        // 检查是否展示首页底部Banner广告
        val isVIP = UserInfoManger.checkVip()
        val homeBottomBannerParentView = binding.adFrameLayout
        // The banner is placed into adFrameLayout; the placement keys name which ad slot is
        // checked.
        AdShowHelper.loadBannerAd(this, "home_banner_page", isVIP, homeBottomBannerParentView)
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag set in initData, so AdControlManager no longer sees a live home screen.
        AdControlManager.setHomeActivityExist(false)
        UserDeviceUtils.unRegisterBatteryChangeListener()
    }
}
