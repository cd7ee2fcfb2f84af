/*
 * Simulates USB mass-storage drives for Robolectric tests: each attached device is registered with
 * the shadow UsbManager and paired with a folder under root. attach, detach and answerPermission
 * change the shadow device list and send the broadcasts the system would send. await and call turn
 * the paused main looper so that the module's receivers and main-thread hops actually run.
 * mountOne puts these steps in the order a test needs: init, attach, start listening, then wait
 * for Ready.
 */
package com.vellevio.module_usb_read_write

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import com.vellevio.module_usb_read_write.model.UsbDeviceState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: attaches stand-in USB drives (see stubs/me/jahnen/libaums) whose folders live under [root].
 */
class StandInDrive(val root: File) {
    val context: Context = RuntimeEnvironment.getApplication()
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    init {
        // The property is process-wide, so the most recently built StandInDrive sets the root for
        // all code that reads it.
        System.setProperty("usb.drive.root", root.path)
        // FileProvider keeps the paths it resolved (under the app's cache dir) in a static map, and each
        // Robolectric test has a cache dir of its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Plugs in a mass-storage device; returns it with the folder that is its drive. */
    fun attach(number: Int, permission: Boolean = true): Pair<UsbDevice, File> {
        val storage = UsbInterface(0, 0, null, 8, 6, 80)
        val configuration = UsbConfiguration(1, null, 0, 0).apply { setInterfaces(arrayOf(storage)) }
        val name = "/dev/bus/usb/001/%03d".format(number)
        // The builder and the serial reader both use "S" plus the number, so the device reports
        // one serial whichever source is read.
        val device = UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "Maker", "Drive $number", "1.0",
            arrayOf(configuration), "S$number", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String) = "S$number" })
        // permission decides whether the shadow manager reports the device as already permitted;
        // with false the module has to ask.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permission)
        // For number 1 the name is "/dev/bus/usb/001/001", so after trimming the slashes and
        // turning the rest into underscores the folder is "dev_bus_usb_001_001".
        return device to File(root, name.trim('/').replace('/', '_')).apply { mkdirs() }
    }

    fun detach(device: UsbDevice) {
        // The device leaves the shadow list before the detach broadcast goes out, so a receiver
        // that lists devices while handling that broadcast no longer sees it.
        shadowOf(usbManager).removeUsbDevice(device)
        context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
    }

    /** Answers the permission dialog the way the system does. */
    fun answerPermission(device: UsbDevice, granted: Boolean) {
        // Permission is recorded before the broadcast, so a receiver that checks hasPermission
        // while handling it already gets true; a denial changes nothing in the shadow.
        if (granted) shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        // The action must match the one the permission request was made with, or no receiver gets
        // the answer.
        context.sendBroadcast(
            Intent("com.vellevio.usb_read_write.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted)
        )
    }

    /** Runs the main looper until the device state matches (mounts run on their own thread). */
    fun <T : UsbDeviceState> await(type: Class<T>): T {
        // 500 rounds with a 10 ms sleep give the state about five seconds, plus looper time, to
        // change before the test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = UsbDriveManager.deviceState.value
            // Returns the first state that is an instance of the requested class, so a state of
            // that class matches whatever its fields hold.
            if (type.isInstance(state)) return type.cast(state)!!
            Thread.sleep(10)
        }
        fail("device state stayed ${UsbDriveManager.deviceState.value}, expected ${type.simpleName}")
        // fail always throws, but its declared return type is Unit, so this throw lets the
        // function end without a T.
        throw AssertionError()
    }

    /** Runs a suspending call off the main thread while the main looper turns (some calls hop onto it). */
    fun <T> call(block: suspend () -> T): T {
        // The block runs on an IO thread because a call that posts to the main looper would never
        // finish if the main thread sat blocked waiting for it.
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The job is already complete here, so runBlocking returns at once, and await rethrows any
        // exception the block threw.
        return runBlocking { job.await() }
    }

    /** Inits the module, plugs in one drive with permission and waits until it is mounted. */
    fun mountOne(): File {
        UsbDriveManager.init(context)
        val (_, folder) = attach(1)
        // Listening starts after the drive is attached, so the drive is already in the device list
        // when the module first looks.
        UsbDriveManager.startUsbHostListening()
        await(UsbDeviceState.Ready::class.java)
        return folder
    }
}
