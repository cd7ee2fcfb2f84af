/*
 * Stand-in for libaums' UsbMassStorageDevice (me.jahnen.libaums:core, a USB mass-storage driver that
 * no registry serves as a JVM library). No USB device is driven here: each attached mass-storage
 * UsbDevice that UsbManager lists becomes a device whose first partition is a folder on this machine,
 * <usb.drive.root>/<device name with '/' as '_'> (setting: system property usb.drive.root, default
 * <java.io.tmpdir>/usb-drives). Only the members the app calls are here.
 */
package me.jahnen.libaums.core

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import java.io.File
import java.io.IOException
import me.jahnen.libaums.core.fs.FileSystem
import me.jahnen.libaums.core.partition.Partition

/**
 * libaums reads the drive's partition table and can list several partitions or none; this stub
 * always gives exactly one.
 */
class UsbMassStorageDevice private constructor(
    private val usbManager: UsbManager,
    val usbDevice: UsbDevice,
) {
    private var mounted: List<Partition> = emptyList()

    /** The partitions found by [init]; empty before it and after [close]. */
    val partitions: List<Partition> get() = mounted

    /** Opens the device: needs the user's permission and the device's folder. */
    fun init() {
        if (!usbManager.hasPermission(usbDevice)) throw IllegalStateException("Missing permission to access usb device: $usbDevice")
        val folder = folderOf(usbDevice)
        if (!folder.isDirectory && !folder.mkdirs()) throw IOException("cannot open drive folder $folder")
        mounted = listOf(Partition(FileSystem(folder)))
    }

    /**
     * libaums's close also releases the USB interface and connection. This stub only forgets the
     * partitions, so a FileSystem taken earlier still reaches the folder.
     */
    fun close() {
        mounted = emptyList()
    }

    companion object {
        /** One device per attached USB device with a mass-storage interface (SCSI transparent, bulk-only). */
        fun getMassStorageDevices(context: Context): Array<UsbMassStorageDevice> {
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            return usbManager.deviceList.values.filter { device ->
                (0 until device.interfaceCount).map(device::getInterface).any {
                    it.interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE && it.interfaceSubclass == 6 && it.interfaceProtocol == 80
                }
            }.map { UsbMassStorageDevice(usbManager, it) }.toTypedArray()
        }

        private fun folderOf(device: UsbDevice): File {
            val root = System.getProperty("usb.drive.root") ?: File(System.getProperty("java.io.tmpdir"), "usb-drives").path
            return File(root, device.deviceName.trim('/').replace('/', '_'))
        }
    }
}
