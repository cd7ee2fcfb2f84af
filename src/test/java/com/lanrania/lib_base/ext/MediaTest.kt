/*
 * Tests saving media through the content resolver. A bitmap is inserted with its name, a path
 * under Pictures, the PNG type and IS_PENDING 1; its bytes are written, and an update then sets
 * IS_PENDING to 0. A video file is copied into DCIM under the package name with its byte size,
 * followed by a media-scan broadcast, and a missing file gives false. Robolectric's resolver
 * records insert and update statements and hands out a registered stream for the first row's URI.
 */
package com.lanrania.lib_base.ext

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = shadowOf(app.contentResolver)

    /** Where the stand-in media store puts the first row it is given, and what is written to it. */
    private fun firstRow(table: Uri) = ByteArrayOutputStream().also {
        resolver.registerOutputStream(Uri.withAppendedPath(table, "1"), it)
    }

    @Test
    fun aBitmapIsSavedAsAPendingPictureThenPublished() {
        val table = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val written = firstRow(table)
        // A 4 by 4 bitmap filled red, so the pixel decoded at (1, 1) proves real image data was
        // written.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

        val uri = bitmap.saveToAlbum(app, "shot.png", "Shots")

        assertEquals(Uri.withAppendedPath(table, "1"), uri)
        val insert = resolver.insertStatements.single().contentValues
        assertEquals("shot.png", insert.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // The relative path is "Pictures/" followed by the folder argument.
        assertEquals("Pictures/Shots", insert.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("image/png", insert.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals(1, insert.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        // Insert marks the row pending at 1 and a single update clears it to 0 once the bytes are
        // in.
        assertEquals(0, resolver.updateStatements.single().contentValues.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        val bytes = written.toByteArray()
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).getPixel(1, 1))
    }

    @Test
    fun aVideoIsCopiedIntoTheGalleryAndAMissingOneIsRefused() {
        val written = firstRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        // The file holds six characters, so its recorded SIZE is 6 bytes.
        val video = File(app.cacheDir, "clip.mp4").apply { writeText("frames") }

        assertTrue(saveVideoToGallery(app, video.path))
        val insert = resolver.insertStatements.single().contentValues
        // Videos go to "DCIM/" followed by the package name, not to a folder the caller chooses.
        assertEquals("DCIM/${app.packageName}", insert.getAsString(MediaStore.Video.Media.RELATIVE_PATH))
        assertEquals(6L, insert.getAsLong(MediaStore.Video.Media.SIZE))
        assertEquals("frames", written.toString())
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).broadcastIntents.last().action)

        // A path to a file that does not exist gives false.
        assertFalse(saveVideoToGallery(app, File(app.cacheDir, "gone.mp4").path))
    }
}
