/*
 * Exposes one lazily created, thread-safe instance whose methods forward to OaidManager:
 * initOaidAction starts the OAID request, getOaid returns the cached value without waiting, and
 * getOaidSync blocks for up to timeoutSeconds, 3 by default.
 */
package com.lanrania.lib_base.upload.other

import android.app.Application
import com.lanrania.lib_base.upload.OaidManager

class OtherOaidObtainUtils {

    companion object {
        @JvmStatic
        val instance: OtherOaidObtainUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OtherOaidObtainUtils()
        }
    }

    fun initOaidAction(application: Application) {
        OaidManager.request(application)
    }

    fun getOaid(): String? = OaidManager.getCached()

    fun getOaidSync(application: Application, timeoutSeconds: Long = 3): String? =
        OaidManager.getBlocking(application, timeoutSeconds)
}
