/*
 * Exercises the Storage Access Framework path of the module against a documents provider that
 * serves a temporary folder. setUp hands temp.root to FolderDocumentsProvider and builds a tree
 * Uri for its "root" document, and from then on each test reaches the files only through content
 * Uris. The first test goes from list to storageFor and then to list, read and copy. The second
 * goes through a write session and OutputTransaction, then checks the real files under temp.root
 * to see what the provider created or deleted.
 */
package com.vellevio.module_usb_read_write

import android.net.Uri
import android.provider.DocumentsContract
import com.vellevio.module_usb_read_write.storage.OutputTransaction
import com.vellevio.module_usb_read_write.storage.SafDocuments
import com.vellevio.module_usb_read_write.storage.StorageLocation
import com.vellevio.module_usb_read_write.storage.storageFor
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SafDocumentsJobsTest {
    @get:Rule val temp = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var tree: Uri

    @Before fun setUp() {
        // Runs before each test because TemporaryFolder gives every test a new root folder.
        FolderDocumentsProvider.offer(temp.root)
        tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root")
    }

    @Test
    fun aGrantedFolderIsListedAndItsFilesAreReadThroughStorageFor() = runBlocking {
        File(temp.root, "Music").mkdir()
        File(temp.root, "Music/a.mp3").writeText("la la")
        val docs = SafDocuments(context)
        // rootUri turns the tree Uri into the Uri of its top document, and single() also proves
        // that nothing but Music is listed at the top.
        val music = docs.list(docs.rootUri(tree)).single()
        assertEquals("Music", music.name)
        assertTrue(music.isDirectory && music.path.startsWith("content://"))

        val song = storageFor(context, music).list(StorageLocation(music.path)).getOrNull()!!.single()
        assertEquals(listOf("a.mp3", "5"), listOf(song.name, song.size.toString()))
        assertEquals(song, docs.read(Uri.parse(song.path)))
        val out = ByteArrayOutputStream()
        assertTrue(storageFor(context, song).copyTo(song, out).isSuccess)
        assertEquals("la la", out.toString())
    }

    @Test
    fun aWriteSessionMakesFoldersOnceAndFreeNamesAndATransactionKeepsOnlyCommittedFiles() = runBlocking {
        File(temp.root, "Docs").mkdir()
        File(temp.root, "Docs/a.txt").writeText("old")
        val session = SafDocuments(context).writeSession(tree)
        val docs = session.directory(listOf("Docs", "Sub"))
        // Asking for the same path twice must give an equal result, so the second call reuses the
        // folders rather than making new ones.
        assertEquals(docs, session.directory(listOf("Docs", "Sub")))
        val parent = session.directory(listOf("Docs"))
        // a.txt already exists in Docs, so the free name puts " (1)" before the extension, giving
        // "a (1).txt".
        val copy = session.createUnique(parent, "a.txt", false)
        assertEquals("a (1).txt", copy.name)

        var committed = false
        // The commit callback runs when the write block returns true; copy.id holds the document
        // Uri, so the same string opens the stream and also deletes the file on rollback.
        val written = OutputTransaction(context.contentResolver.openOutputStream(Uri.parse(copy.id))!!, { committed = true },
            { DocumentsContract.deleteDocument(context.contentResolver, Uri.parse(copy.id)) }).write { it.write("new".toByteArray()); true }
        assertTrue(written && committed)
        assertEquals("new", File(temp.root, "Docs/a (1).txt").readText())

        val failed = session.createUnique(parent, "b.txt", false)
        // A block that returns false must take the rollback path, which deletes the new b.txt, so
        // no empty file is left behind.
        OutputTransaction(context.contentResolver.openOutputStream(Uri.parse(failed.id))!!, {},
            { DocumentsContract.deleteDocument(context.contentResolver, Uri.parse(failed.id)) }).write { false }
        assertFalse(File(temp.root, "Docs/b.txt").exists())
        assertTrue(File(temp.root, "Docs/Sub").isDirectory)
    }
}
