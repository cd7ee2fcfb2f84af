/*
 * Checks the share path for a listed drive file: it is exported into the app cache, served as a
 * FileProvider content URI, and wrapped in a send intent. Each test mounts one folder through
 * StandInDrive in setUp and releases UsbDriveManager in tearDown, so no drive state passes to the
 * next test.
 */
package com.vellevio.module_usb_read_write

import android.content.Intent
import com.vellevio.module_usb_read_write.share.UsbShareHelper
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsbShareJobsTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var drives: StandInDrive
    private lateinit var drive: File

    @Before fun setUp() {
        drives = StandInDrive(temp.root)
        drive = drives.mountOne()
    }

    @After fun tearDown() = UsbDriveManager.release()

    @Test
    fun aDriveFileIsExportedToTheCacheAndHandedOutThroughTheFileProvider() = runBlocking {
        File(drive, "song.mp3").writeText("music")
        val file = UsbDriveManager.listFiles("/").getOrNull()!!.single()
        val uri = UsbShareHelper.exportToCacheAndGetUri(drives.context, file)
        // The asserted authority is the package name followed by ".vellevio.usb_rw", and reading
        // the URI back must give the file's bytes.
        assertEquals("${drives.context.packageName}.vellevio.usb_rw", uri.authority)
        assertEquals("music", drives.context.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) })
        val send = UsbShareHelper.buildSendIntent(uri, null, "song.mp3")
        // With a null MIME type, the send intent falls back to the wildcard type.
        assertEquals("*/*", send.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @Test
    fun aFileWrittenSinceItWasListedIsNotSharedFromTheOldListing() = runBlocking {
        File(drive, "a.txt").writeText("old")
        // The generation is read before listing, so the listed file belongs to it. The overwrite
        // below makes that generation stale, and the export given sourceGeneration is expected to
        // throw IOException.
        val generation = UsbDriveManager.cacheGeneration
        val file = UsbDriveManager.listFiles("/").getOrNull()!!.single()
        UsbDriveManager.writeFile("/", "a.txt", "new!".byteInputStream(), policy = com.vellevio.module_usb_read_write.core.WritePolicy.OVERWRITE)
        assertThrows(IOException::class.java) {
            runBlocking { UsbShareHelper.exportToCacheAndGetUri(drives.context, file, sourceGeneration = generation) }
        }
        // A final Unit makes runBlocking, and with it the test method, return Unit. Without it the
        // method would return the exception that assertThrows gives back, and JUnit does not run a
        // test method that returns a value.
        Unit
    }
}
