/*
 * Exercises the file operations of UsbDriveManager on a drive mounted by StandInDrive, and checks
 * the results both through the manager and directly on the folder behind the drive. Paths given to
 * the manager start with "/" and map to files under drive. The tests cover listing filters,
 * reading and streaming, write policies and the cache generation, managing folders and entries,
 * the callback-based directory read, search, thumbnail caching and the batch runner. Each test
 * starts from a fresh mount and ends with release.
 */
package com.vellevio.module_usb_read_write

import com.vellevio.module_usb_read_write.core.WritePolicy
import com.vellevio.module_usb_read_write.model.UsbErrorCode
import com.vellevio.module_usb_read_write.model.UsbResult
import com.vellevio.module_usb_read_write.task.UsbTask
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.ui.UsbOperationResult
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsbFileJobsTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var drive: File

    @Before fun setUp() {
        drive = StandInDrive(temp.root).mountOne()
    }

    @After fun tearDown() = UsbDriveManager.release()

    /**
     * Returns the sorted names in one drive folder; the !! makes a failed listing throw inside the
     * test.
     */
    private fun names(dir: String = "/") = runBlocking { UsbDriveManager.listFiles(dir) }.getOrNull()!!.map { it.name }.sorted()

    /**
     * The error code of a failed result, or null for a success, so that failures can be compared
     * by code.
     */
    private fun <T> UsbResult<T>.code() = errorOrNull()?.code

    @Test
    fun listingLeavesOutSystemHiddenAndBrokenEntries() {
        File(drive, "Music").mkdir()
        File(drive, "FOUND.000").mkdir()
        File(drive, "System Volume Information").mkdir()
        File(drive, "notes.txt").writeText("hi")
        File(drive, ".hidden").writeText("x")
        File(drive, "ab").createNewFile()
        // Of the six entries only Music and notes.txt may be listed: the FOUND.000 and System
        // Volume Information folders, the dotted file and the empty file ab are all left out.
        val listed = runBlocking { UsbDriveManager.listFiles("/") }.getOrNull()!!
        assertEquals(listOf("Music", "notes.txt"), listed.map { it.name }.sorted())
        val notes = listed.first { it.name == "notes.txt" }
        // Paths run from the drive root, and size is the byte count, which is 2 for "hi".
        assertEquals("/notes.txt", notes.path)
        assertEquals(2L, notes.size)
        // A folder that does not exist gives NOT_FOUND rather than an empty list.
        assertEquals(UsbErrorCode.NOT_FOUND, runBlocking { UsbDriveManager.listFiles("/none") }.code())
    }

    @Suppress("DEPRECATION")
    @Test
    fun readsAndStreamsAFile() = runBlocking {
        File(drive, "Docs").mkdir()
        File(drive, "Docs/a.txt").writeText("hello usb")
        assertEquals("hello usb", String(UsbDriveManager.readFile("/Docs/a.txt").getOrNull()!!))
        // The lookup ignores case, so "/docs/A.TXT" finds "Docs/a.txt"; the returned length is 9,
        // the bytes of "hello usb".
        val (stream, length) = UsbDriveManager.openInputStream("/docs/A.TXT").getOrNull()!!
        assertEquals(9L, length)
        assertEquals("hello usb", stream.use { String(it.readBytes()) })
        val out = ByteArrayOutputStream()
        assertTrue(UsbDriveManager.copyToDevice("/Docs/a.txt", out).isSuccess)
        assertEquals("hello usb", out.toString())
        // readFile on a folder reports NOT_FOUND, the same code as for a missing file.
        assertEquals(UsbErrorCode.NOT_FOUND, UsbDriveManager.readFile("/Docs").code())
    }

    @Test
    fun writesFollowTheirPolicyAndChangeTheContentGeneration() = runBlocking {
        // cacheGeneration is read before the write so the test can see that the write changed it.
        val before = UsbDriveManager.cacheGeneration
        assertTrue(UsbDriveManager.writeFile("/", "a.txt", "one".byteInputStream()).isSuccess)
        assertNotEquals(before, UsbDriveManager.cacheGeneration)
        // writeFile does not overwrite: the second write is refused with ALREADY_EXISTS and the
        // first content stays.
        assertEquals(UsbErrorCode.ALREADY_EXISTS, UsbDriveManager.writeFile("/", "a.txt", "two".byteInputStream()).code())
        assertEquals("one", File(drive, "a.txt").readText())

        var progress = 0L
        // copyFromDevice replaces the existing a.txt, and the last count the progress callback
        // reports is the full 4 bytes.
        assertTrue(UsbDriveManager.copyFromDevice("two!".byteInputStream(), "/", "a.txt", 4) { written, _ -> progress = written }.isSuccess)
        assertEquals("two!", File(drive, "a.txt").readText())
        assertEquals(4L, progress)
        // Only a.txt remains, so the overwrite leaves no second or temporary file in the folder.
        assertEquals(listOf("a.txt"), drive.list()!!.toList())

        // 0x1_0000_0000 is 4 294 967 296 bytes, one more than the largest FAT32 file, so the
        // declared size alone gets FILE_TOO_LARGE even though the stream holds a single byte.
        val fat32Cap = UsbDriveManager.writeFile("/", "big.bin", ByteArrayInputStream(ByteArray(1)), totalSize = 0x1_0000_0000L)
        assertEquals(UsbErrorCode.FILE_TOO_LARGE, fat32Cap.code())
        // A name that contains "?" is refused.
        assertTrue(UsbDriveManager.writeFile("/", "a?.txt", "x".byteInputStream()).isFailure)
    }

    @Test
    fun foldersAndEntriesAreCreatedRenamedMovedCopiedAndDeleted() = runBlocking {
        // A single call makes both A and B.
        assertTrue(UsbDriveManager.createDirectory("/A/B").isSuccess)
        assertTrue(UsbDriveManager.createEmptyFile("/A", "empty.txt").isSuccess)
        assertEquals(0L, File(drive, "A/empty.txt").length())
        File(drive, "A/B/song.mp3").writeText("la")

        assertTrue(UsbDriveManager.rename("/A/empty.txt", "notes.txt").isSuccess)
        // Renaming to a name an entry already has, here the folder B, fails with ALREADY_EXISTS.
        assertEquals(UsbErrorCode.ALREADY_EXISTS, UsbDriveManager.rename("/A/notes.txt", "B").code())
        assertTrue(UsbDriveManager.moveFile("/A/notes.txt", "/A/B").isSuccess)
        // Moving a folder into its own child is refused.
        assertTrue(UsbDriveManager.moveFile("/A", "/A/B").isFailure)
        assertEquals(listOf("notes.txt", "song.mp3"), names("/A/B"))

        // duplicateEntry places the copy beside the original as "song (1).mp3".
        assertTrue(UsbDriveManager.duplicateEntry("/A/B/song.mp3").isSuccess)
        // copyFile copies the folder B and its contents to the root, giving /B with the three
        // files.
        assertTrue(UsbDriveManager.copyFile("/A/B", "/").isSuccess)
        assertEquals(listOf("notes.txt", "song (1).mp3", "song.mp3"), names("/B"))
        assertEquals("la", File(drive, "B/song (1).mp3").readText())
        // Copying a folder into its own child fails, like the move above.
        assertTrue(UsbDriveManager.copyFile("/A", "/A/B").isFailure)

        // delete removes a folder that is not empty, together with everything in it.
        assertTrue(UsbDriveManager.delete("/A").isSuccess)
        assertFalse(File(drive, "A").exists())
        assertTrue(UsbDriveManager.delete("/").isFailure)
        // The root cannot be deleted, and a path with a ".." segment is refused even though it
        // resolves to an existing folder.
        assertTrue(UsbDriveManager.delete("/B/../B").isFailure)
    }

    @Test
    fun theDestinationChooserGetsAFoldersItemsOrWhyNot() = runBlocking {
        File(drive, "Music").mkdir()
        var answer: UsbOperationResult<List<UsbFileInfo>>? = null
        // Each answer is read right after its call, so the callback must have run by the time the
        // call returns.
        UsbDriveManager.requestReadDirectoryItems("/") { answer = it }
        assertEquals(listOf("Music"), (answer as UsbOperationResult.Success).value.map { it.name })
        UsbDriveManager.requestReadDirectoryItems("/none") { answer = it }
        assertTrue((answer as UsbOperationResult.Failed).reason.contains("/none"))
        // A timeout of 0 ms gives Timeout rather than the folder's items.
        UsbDriveManager.requestReadDirectoryItems("/", timeoutMs = 0) { answer = it }
        assertEquals(UsbOperationResult.Timeout, answer)
    }

    @Test
    fun searchFindsNamesWithoutCaseInEveryFolder() = runBlocking {
        File(drive, "Photos/2024").mkdirs()
        File(drive, "Photos/2024/Holiday.JPG").writeText("x")
        File(drive, "holiday notes.txt").writeText("x")
        File(drive, "other.txt").writeText("x")
        var reported = 0
        // The query matches anywhere in a name, without regard to case, in every subfolder; the
        // callback's count ends at 2 matches.
        val found = UsbDriveManager.searchFiles("HOLIDAY") { count, _ -> reported = count }.getOrNull()!!
        assertEquals(listOf("/Photos/2024/Holiday.JPG", "/holiday notes.txt"), found.map { it.path }.sorted())
        assertEquals(2, reported)
    }

    @Test
    fun thumbnailsAreDecodedSmallAndCachedUntilTheContentChanges() = runBlocking {
        // A 400×300 PNG made in memory gives a known size to scale down from.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", it) }
        File(drive, "pic.png").writeBytes(png.toByteArray())
        val thumbnail = UsbDriveManager.decodeThumbnail("/pic.png", 50)
        assertNotNull(thumbnail)
        // The decoded width must be at most 100, a quarter of the 400-pixel source.
        assertTrue(thumbnail!!.width <= 100)
        // A second request with nothing changed must return the very same instance from the cache.
        assertSame(thumbnail, UsbDriveManager.decodeThumbnail("/pic.png", 50))
        // Creating a folder changes the content generation, so the next request decodes a new
        // bitmap.
        UsbDriveManager.createDirectory("/x")
        assertTrue(thumbnail !== UsbDriveManager.decodeThumbnail("/pic.png", 50))
        // A missing file gives null rather than a failure.
        assertEquals(null, UsbDriveManager.decodeThumbnail("/missing.png", 50))
    }

    @Test
    fun batchRunsTasksInOrderCountsFailuresAndCanBeCancelled() = runBlocking {
        val results = mutableListOf<Boolean>()
        // The second task deletes a path that does not exist, so it fails while the first
        // succeeds.
        UsbDriveManager.executeBatch(
            listOf(
                UsbTask(name = "mkdir") { UsbDriveManager.createDirectory("/made") },
                UsbTask(name = "delete") { UsbDriveManager.delete("/missing") },
            ),
            CoroutineScope(Dispatchers.IO),
        ) { _, result -> synchronized(results) { results += result.isSuccess } }
        // Waits for batchState to report the batch finished, and fails after 10 s.
        val done = withTimeout(10_000) { UsbDriveManager.batchState.first { it.isFinished } }
        // Out of 2 tasks, completed counts the one that succeeded and failed counts the other.
        assertEquals(listOf(2, 1, 1), listOf(done.total, done.completed, done.failed))
        assertEquals(listOf(true, false), results)
        assertTrue(File(drive, "made").isDirectory)
        // Cancelling after the batch has ended resets batchState to a total of 0.
        UsbDriveManager.cancelBatch()
        assertEquals(0, UsbDriveManager.batchState.value.total)
    }
}
