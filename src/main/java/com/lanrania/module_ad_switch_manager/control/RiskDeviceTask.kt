package com.lanrania.module_ad_switch_manager.control

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.module_ad_switch_manager.control.entity.RiskDeviceParam
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 上报命中本地风控的设备信息
 */
suspend fun RiskDeviceParam.checkLocalDeviceTask() {
    ContextRequestService.apiService.reportSuspectedDeviceInfo(
        AppUtils.getAppPackageName(),
        GsonUtils.toJson(this).toRequestBody("application/json".toMediaType())
    )
    LogUtils.i("RiskInfoLog", "已上报风险设备信息")
}
