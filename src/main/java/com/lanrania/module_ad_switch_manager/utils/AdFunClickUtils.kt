package com.lanrania.module_ad_switch_manager.utils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.lib_base.entity.SwitchAdEntity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdFunClickUtils {

    /** 功能点广告开关（switchList 接口），请求完成前为空，即不展示广告 */
    private var switchList = listOf<SwitchAdEntity>()

    init {
        val handler = CoroutineExceptionHandler { _, throwable ->
            LogUtils.e(throwable)
        }
        CoroutineScope(Dispatchers.IO).launch(handler) {
            val response = ContextRequestService.apiService.switchList(AppUtils.getAppPackageName())
            if (response.code == 10000) {
                response.data?.let { switchList = it }
            }
        }
    }

    /**
     * 点击功能点 funPos（名为 "function<funPos>"）时是否展示广告
     */
    fun checkShowAd(funPos: Int): Boolean {
        return switchList.any { it.name == "function$funPos" && it.status == 1 }
    }
}
