/*
 * Checks archive extraction on a mounted test drive: every test writes an archive straight into
 * the drive folder, calls extractArchive through UsbDriveManager and then inspects the resulting
 * files on disk. The cases cover how the output folder is named and renamed on a repeat, how entry
 * names are cleaned, the refusal of entries that escape the target or clash by case, and the
 * detection and extraction of 7z and RAR files. The RAR input is assembled byte by byte by
 * storedRar.
 */
package com.vellevio.module_usb_read_write

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsbArchiveJobsTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var drives: StandInDrive
    private lateinit var drive: File

    @Before fun setUp() {
        drives = StandInDrive(temp.newFolder("drives"))
        drive = drives.mountOne()
    }

    /**
     * release runs after every test so that state held by the UsbDriveManager object does not
     * carry into the next test.
     */
    @After fun tearDown() = UsbDriveManager.release()

    /**
     * Extracts the archive at the drive root into the root folder "/", passing the archive's own
     * file name as its name.
     */
    private fun extract(name: String) = runBlocking {
        UsbDriveManager.extractArchive(drives.context, "/$name", name, "/")
    }

    /**
     * Writes each text as a separate zip entry directly into the drive folder; an entry name may
     * include folders, as in "docs/a:b.txt".
     */
    private fun zip(name: String, vararg entries: Pair<String, String>) =
        ZipOutputStream(File(drive, name).outputStream()).use { out ->
            entries.forEach { (entry, text) -> out.putNextEntry(ZipEntry(entry)); out.write(text.toByteArray()); out.closeEntry() }
        }

    @Test
    fun zipIsExtractedIntoANewFolderWithSafeNames() {
        zip("pack.zip", "docs/a:b.txt" to "one", "readme.txt" to "two", "__MACOSX/._readme.txt" to "junk")
        val result = extract("pack.zip").getOrThrow()
        // The __MACOSX entry is skipped without counting as a failure, which leaves 2 successes
        // and 0 failures from three entries.
        assertEquals(listOf(2, 0), listOf(result.success, result.failed))
        assertEquals("pack", result.outputFolderName)
        // The colon in "a:b.txt" is replaced with an underscore.
        assertEquals("one", File(drive, "pack/docs/a_b.txt").readText())
        assertEquals("two", File(drive, "pack/readme.txt").readText())
        assertFalse(File(drive, "pack/__MACOSX").exists())
        // The second run finds "pack" taken and picks "pack (1)".
        assertEquals("pack (1)", extract("pack.zip").getOrThrow().outputFolderName)
    }

    @Test
    fun entriesThatLeaveTheTargetFolderOrClashByCaseStopTheExtraction() {
        zip("evil.zip", "../outside.txt" to "x")
        // The whole extraction fails, and neither the escaping file nor a partly made "evil"
        // folder may remain.
        assertTrue(extract("evil.zip").isFailure)
        assertFalse(File(drive, "outside.txt").exists())
        assertFalse(File(drive, "evil").exists())
        zip("twins.zip", "A.txt" to "1", "a.txt" to "2")
        // "A.txt" and "a.txt" differ only by case, so this extraction also fails and leaves no
        // "twins" folder.
        assertTrue(extract("twins.zip").isFailure)
        assertFalse(File(drive, "twins").exists())
    }

    @Test
    fun sevenZipAndRarAreRecognisedAndExtracted() {
        // Detection goes by extension without regard to case, and a name with no extension is
        // rejected.
        assertTrue(UsbDriveManager.isSupportedArchive("A.7Z") && UsbDriveManager.isSupportedArchive("b.rar"))
        assertFalse(UsbDriveManager.isSupportedArchive("README"))

        SevenZOutputFile(File(drive, "notes.7z")).use { out ->
            val content = "seven".toByteArray()
            // The entry size is set before the bytes are written; the entry name holds a folder,
            // so the output lands in notes/notes/n.txt.
            out.putArchiveEntry(out.createArchiveEntry(File(drive, "notes.7z"), "notes/n.txt").apply { size = content.size.toLong() })
            out.write(content)
            out.closeArchiveEntry()
        }
        assertEquals(1, extract("notes.7z").getOrThrow().success)
        assertEquals("seven", File(drive, "notes/notes/n.txt").readText())

        // The RAR entry name uses a backslash as separator, and extraction turns it into the
        // folder lyrics.
        File(drive, "songs.rar").writeBytes(storedRar("lyrics\\r.txt", "rar text".toByteArray()))
        assertEquals(1, extract("songs.rar").getOrThrow().success)
        assertEquals("rar text", File(drive, "songs/lyrics/r.txt").readText())
    }

    /** A RAR 4 archive holding one stored (uncompressed) file. */
    private fun storedRar(name: String, content: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        // Little-endian encoding of the low bytes of value: for example le(0x8000, 2) gives 0x00,
        // 0x80.
        fun le(value: Long, bytes: Int) = ByteArray(bytes) { (value shr (8 * it)).toByte() }
        // Each block is written as the low 16 bits of the CRC32 of its body, little-endian,
        // followed by the body itself.
        fun block(body: ByteArray) {
            val crc = CRC32().apply { update(body) }.value
            out.write(le(crc and 0xffff, 2)); out.write(body)
        }
        out.write(byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00))
        // Each size field equals the block's total length including the 2-byte CRC prefix: 11 body
        // bytes plus 2 makes 13 here.
        block(byteArrayOf(0x73) + le(0, 2) + le(13, 2) + le(0, 6))
        val fileCrc = CRC32().apply { update(content) }.value
        val nameBytes = name.toByteArray()
        // 32 plus the name length follows the same rule: 30 fixed body bytes, 2 CRC bytes and the
        // name, which is 44 for the 12-byte "lyrics\r.txt". The content length is written twice.
        block(byteArrayOf(0x74) + le(0x8000, 2) + le(32L + nameBytes.size, 2) + le(content.size.toLong(), 4) +
            le(content.size.toLong(), 4) + byteArrayOf(0) + le(fileCrc, 4) + le(0x5A210000, 4) + byteArrayOf(20, 0x30) +
            le(nameBytes.size.toLong(), 2) + le(0x20, 4) + nameBytes)
        // The file data follows its header as it is, with no compression.
        out.write(content)
        // The closing block follows the same rule: 5 body bytes plus 2 makes 7.
        block(byteArrayOf(0x7b) + le(0x4000, 2) + le(7, 2))
        return out.toByteArray()
    }
}
