/*
 * Covers the drive lifecycle as the module sees it: mounting a permitted drive, the permission
 * request and a second request after a refusal, choosing among several drives, a safe eject, and
 * unplugging. Each test attaches drives before startUsbHostListening and then waits on
 * UsbDriveManager.deviceState for the expected state class, because mounts finish on their own
 * thread.
 */
package com.vellevio.module_usb_read_write

import com.vellevio.module_usb_read_write.model.UsbDeviceState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsbDeviceJobsTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var drives: StandInDrive

    @Before fun setUp() {
        drives = StandInDrive(temp.root)
        UsbDriveManager.init(drives.context)
    }

    @After fun tearDown() = UsbDriveManager.release()

    @Test
    fun permittedDriveMountsWithLabelAndSpaceAndEjectsSafely() {
        val (device, folder) = drives.attach(1)
        UsbDriveManager.startUsbHostListening()
        val ready = drives.await(UsbDeviceState.Ready::class.java)
        assertEquals(device.deviceName, ready.device.deviceName)
        // The label is the name of the drive's folder, here dev_bus_usb_001_001, and the space
        // figures come from that folder's file system.
        assertEquals(folder.name, ready.label)
        assertEquals(folder.totalSpace, ready.totalSpace)
        assertTrue(ready.freeSpace in 1..ready.totalSpace)
        // refreshCapacity goes through drives.call so that the main looper keeps turning while it
        // runs.
        assertTrue(drives.call { UsbDriveManager.refreshCapacity() })

        // After a safe eject the state is Disconnected and listing the root fails.
        assertTrue(runBlocking { UsbDriveManager.safeDismountAndAwait() })
        assertEquals(UsbDeviceState.Disconnected, UsbDriveManager.deviceState.value)
        assertTrue(runBlocking { UsbDriveManager.listFiles("/") }.isFailure)
    }

    @Test
    fun permissionIsAskedAndADeniedDriveCanBeAskedAgain() {
        val (device, _) = drives.attach(1, permission = false)
        UsbDriveManager.startUsbHostListening()
        drives.await(UsbDeviceState.RequestingPermission::class.java)
        drives.answerPermission(device, granted = false)
        // A refusal leaves the device in PermissionDenied, and requestPermission asks again
        // without a new attach.
        assertEquals(device, drives.await(UsbDeviceState.PermissionDenied::class.java).device)

        UsbDriveManager.requestPermission()
        drives.await(UsbDeviceState.RequestingPermission::class.java)
        drives.answerPermission(device, granted = true)
        drives.await(UsbDeviceState.Ready::class.java)
    }

    @Test
    fun severalDrivesAreOfferedAndTheChosenOneIsMounted() {
        var offered = 0
        UsbDriveManager.setMultipleDevicesCallback { offered = it }
        drives.attach(1)
        val (second, folder) = drives.attach(2)
        UsbDriveManager.startUsbHostListening()
        // With two drives attached the state lists both, and the callback receives the count.
        assertEquals(2, drives.await(UsbDeviceState.MultipleDevicesAvailable::class.java).devices.size)
        assertEquals(2, offered)

        UsbDriveManager.selectUsbDevice(second)
        // The label shows that the second drive's folder is the one that was mounted.
        assertEquals(folder.name, drives.await(UsbDeviceState.Ready::class.java).label)
    }

    @Test
    fun detachingTheMountedDriveDisconnects() {
        val (device, _) = drives.attach(1)
        UsbDriveManager.startUsbHostListening()
        drives.await(UsbDeviceState.Ready::class.java)
        // detach removes the device and sends the detach broadcast, after which the mounted drive
        // must drop to Disconnected.
        drives.detach(device)
        drives.await(UsbDeviceState.Disconnected::class.java)
    }
}
