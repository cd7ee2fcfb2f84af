/*
 * Checks the pure rules used around USB file operations: the messages InteractionPolicy.nameError
 * returns for names a FAT drive cannot take, the percent shown during batch copies, how
 * UniqueNames numbers a clashing name, and which directory entries UsbEntryVisibility hides. The
 * messages are compared word for word, so changing their text breaks these tests.
 */
package com.vellevio.module_usb_read_write.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UsbNameRulesTest {

    @Test
    fun nameErrorRejectsWhatFatCannotHoldAndCaseInsensitiveTwins() {
        // A name of only spaces counts as empty.
        assertEquals("名称不能为空", InteractionPolicy.nameError(" ", emptyList()))
        assertEquals("不能使用 . 或 .. 作为名称", InteractionPolicy.nameError("..", emptyList()))
        // Only the start of this message is checked, because its remainder lists the characters
        // that are not allowed.
        assertTrue(InteractionPolicy.nameError("a:b", emptyList())!!.startsWith("名称不能包含"))
        assertEquals("名称不能以句点或空格结尾", InteractionPolicy.nameError("a.", emptyList()))
        // 255 characters is the largest length accepted, so 256 fails.
        assertEquals("名称不能超过 255 个字符", InteractionPolicy.nameError("x".repeat(256), emptyList()))
        // Existing names are compared without case, so Photo.JPG clashes with photo.jpg.
        assertEquals("同名文件或文件夹已存在，请换一个名称", InteractionPolicy.nameError("Photo.JPG", listOf("photo.jpg")))
        // a rename may keep its own name
        assertNull(InteractionPolicy.nameError("photo.jpg", listOf("photo.jpg"), original = "photo.jpg"))
    }

    @Test
    fun batchPercentCountsThePartOfTheCurrentFileAndNeverReportsDone() {
        // Two of four files are done and the third is half copied: (2 + 50/100) / 4 = 62.5, which
        // is cut down to 62.
        assertEquals(62, InteractionPolicy.batchPercent(2, 4, 50, 100))
        // Even with all four files done, the result stays at 99, never 100.
        assertEquals(99, InteractionPolicy.batchPercent(4, 4, 0, 0))
        // An empty batch gives 0 rather than dividing by zero.
        assertEquals(0, InteractionPolicy.batchPercent(0, 0, 0, 0))
    }

    @Test
    fun availableNameNumbersBeforeTheExtension() {
        assertEquals("a.txt", UniqueNames.available("a.txt", setOf("b.txt")))
        // A.TXT blocks a.txt because case is ignored, and (1) is already taken, so the number 2
        // goes before the extension.
        assertEquals("a (2).txt", UniqueNames.available("a.txt", setOf("A.TXT", "a (1).txt")))
        // A name that starts with its only dot has no extension, so the number is added at the
        // end.
        assertEquals(".env (1)", UniqueNames.available(".env", setOf(".env")))
    }

    @Test
    fun systemHiddenAndBrokenEntriesAreNotShown() {
        assertTrue(UsbEntryVisibility.isUserVisible("report.docx", size = 1024))
        assertTrue(UsbEntryVisibility.isUserVisible("照片", isDirectory = true))
        // a folder's dot starts no extension, as FAT reports folders with size zero
        assertTrue(UsbEntryVisibility.isUserVisible("Vol. Summer Trip", isDirectory = true))
        assertFalse(UsbEntryVisibility.isUserVisible("System Volume Information", isDirectory = true))
        // A trailing dot after desktop.ini does not keep the name visible.
        assertFalse(UsbEntryVisibility.isUserVisible("desktop.ini.", size = 10))
        assertFalse(UsbEntryVisibility.isUserVisible("FOUND.001", isDirectory = true))
        assertFalse(UsbEntryVisibility.isUserVisible(".hidden", size = 10))
        // The replacement character U+FFFD in a name hides the entry.
        assertFalse(UsbEntryVisibility.isUserVisible("a\uFFFDb.txt", size = 10))
        // zero-byte file of unknown type with a short name: a broken FAT entry
        assertFalse(UsbEntryVisibility.isUserVisible("QX", size = 0))
        // A name like this one is hidden even with a nonzero size.
        assertFalse(UsbEntryVisibility.isUserVisible("a%^&b.q#w", size = 5000))
    }
}
