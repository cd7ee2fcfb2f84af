package com.lanrania.lib_base.upload

import android.app.Application
import device.Oaid
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Fetches the device's OAID once, in the background, and keeps it. A fetch that finds none lets the
 * next call try again.
 */
object OaidManager {
    @Volatile
    private var oaid: String? = null

    @Volatile
    private var fetch: CountDownLatch? = null

    fun request(application: Application) {
        val latch = synchronized(this) {
            if (fetch != null) return
            CountDownLatch(1).also { fetch = it }
        }
        thread(name = "oaid") {
            oaid = Oaid.read(application)
            if (oaid.isNullOrEmpty()) fetch = null
            latch.countDown()
        }
    }

    fun getCached(): String? = oaid

    /** Waits up to [timeoutSeconds] for the fetch; call it off the main thread. */
    fun getBlocking(application: Application, timeoutSeconds: Long = 3): String? {
        if (oaid != null) return oaid
        request(application)
        fetch?.await(timeoutSeconds, TimeUnit.SECONDS)
        return oaid
    }
}
