package com.lanrania.lib_base.upload

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.EncryptUtils
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.upload.honor.HonorUploadUtils
import com.lanrania.lib_base.upload.oppo.OppoUploadUtils
import com.lanrania.lib_base.upload.other.OtherOaidObtainUtils
import com.lanrania.lib_base.upload.vivo.VivoUploadUtils
import java.util.UUID

/**
 * 归因上报入口：按渠道交给 vivo、oppo、荣耀的上报工具；其他渠道只取 OAID，不上报
 */
object GuiYinUploadUtils {
    private const val DEVICE_ID = "DEVICE_ID"

    fun initOAidAction(application: Application) {
        when {
            ChannelUtils.isVivoChannel() -> VivoUploadUtils.instance.initOaidAction(application)
            ChannelUtils.isOppoChannel() -> OppoUploadUtils.instance.initOaidAction(application)
            ChannelUtils.isRongyaoChannel() -> HonorUploadUtils.instance.initOaidAction(application)
            else -> OtherOaidObtainUtils.instance.initOaidAction(application)
        }
    }

    fun getOAidSync(application: Application, timeoutSeconds: Long): String? = when {
        ChannelUtils.isVivoChannel() -> VivoUploadUtils.instance.getOaidSync(application, timeoutSeconds)
        ChannelUtils.isOppoChannel() -> OppoUploadUtils.instance.getOaidSync(application, timeoutSeconds)
        ChannelUtils.isRongyaoChannel() -> HonorUploadUtils.instance.getOaidSync(application, timeoutSeconds)
        else -> OtherOaidObtainUtils.instance.getOaidSync(application, timeoutSeconds)
    }

    /** The MD5 of the OAID; without one, an id generated once and kept. */
    fun getOrGenerateDeviceId(oaid: String): String {
        if (oaid.isNotEmpty()) return EncryptUtils.encryptMD5ToString(oaid)
        return MMKVUtils.get(DEVICE_ID, "").ifEmpty {
            UUID.randomUUID().toString().also { MMKVUtils.save(DEVICE_ID, it) }
        }
    }

    fun openAction(lifecycleOwner: LifecycleOwner, application: Application) {
        when {
            ChannelUtils.isVivoChannel() -> VivoUploadUtils.instance.openAction(lifecycleOwner, application)
            ChannelUtils.isOppoChannel() -> OppoUploadUtils.instance.openAction(lifecycleOwner, application)
            ChannelUtils.isRongyaoChannel() -> HonorUploadUtils.instance.openAction(lifecycleOwner, application)
        }
    }

    fun registerAction(lifecycleOwner: LifecycleOwner, application: Application) {
        when {
            ChannelUtils.isVivoChannel() -> VivoUploadUtils.instance.registerAction(lifecycleOwner, application)
            ChannelUtils.isOppoChannel() -> OppoUploadUtils.instance.registerAction(lifecycleOwner, application)
            ChannelUtils.isRongyaoChannel() -> HonorUploadUtils.instance.registerAction(lifecycleOwner, application)
        }
    }

    fun payAction(lifecycleOwner: LifecycleOwner, application: Application, payAmount: Long, token: String?) {
        when {
            ChannelUtils.isVivoChannel() -> VivoUploadUtils.instance.payAction(lifecycleOwner, application, payAmount)
            ChannelUtils.isOppoChannel() -> OppoUploadUtils.instance.payAction(lifecycleOwner, application, payAmount)
            ChannelUtils.isRongyaoChannel() ->
                HonorUploadUtils.instance.payAction(lifecycleOwner, application, payAmount, token)
        }
    }
}
