/*
 * Saves images and videos into the device's shared media collection, picking a path by Android
 * version. For an image (from a File, an InputStream or a Bitmap), insertImageToMediaStore creates
 * the media row first. The caller then writes the bytes through an output stream opened on the
 * returned Uri, and markPendingFinished ends the save. Before Q the row points at a real file path
 * under Pictures and the save ends with a scan broadcast; from Q on it uses RELATIVE_PATH and
 * IS_PENDING. Videos follow a separate path: a MediaStore row plus a stream copy from Q on, or a
 * plain file copy into DCIM plus a media scan before Q.
 */
package com.lanrania.lib_base.ext

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files

private const val TAG = "MediaExt"
private val ALBUM_DIR = Environment.DIRECTORY_PICTURES

/**
 * 拷贝图片文件到相册
 * @param context 上下文
 * @param fileName 欲保存的文件名，要求带有.xxx后缀，会根据后缀名推断出文件要保存的类型
 * @param subDir 可以为null，在相册目录中的子目录，会自动创建
 * @return Uri? 返回Uri，可以为null
 */
fun File.copyToAlbum(context: Context, fileName: String, subDir: String?): Uri? {
    if (canRead() && exists()) {
        // The use block closes the file stream once saveToAlbum returns, even when it returns
        // null.
        return FileInputStream(this).use {
            it.saveToAlbum(context, fileName, subDir)
        }
    } else {
        Log.w(TAG, "copyToAlbum: 文件不可读或不存在: ${this}")
        return null
    }
}

/**
 * 保存流对象到相册
 * @param context 上下文
 * @param fileName 欲保存的文件名，要求带有.xxx后缀，会根据后缀名推断出文件要保存的类型
 * @param subDir 可以为null，在相册目录中的子目录，会自动创建
 * @return Uri?
 */
fun InputStream.saveToAlbum(context: Context, fileName: String, subDir: String?): Uri? {
    val resolver = context.contentResolver
    val outputFileTaker = OutputFileTaker()
    val uri = resolver.insertImageToMediaStore(fileName, subDir, outputFileTaker)
    if (uri == null) {
        Log.w(TAG, "saveToAlbum: 插入媒体库失败，uri 为 null")
        return null
    }
    // openOutputStream returns null instead of throwing, so the ?.use makes this function return
    // null when no stream can be opened. The inner use closes the receiver stream after the copy,
    // so the caller's stream is always consumed and closed.
    return uri.openOutputStream(resolver)?.use {
        this.use { inputStream ->
            inputStream.copyTo(it)
        }
        uri.markPendingFinished(context, resolver, outputFileTaker.file)
        uri
    }
}


/**
 * 保存Bitmap到相册
 * @param context 上下文
 * @param fileName 欲保存的文件名，要求带有.xxx后缀，会根据后缀名推断出文件要保存的类型
 * @param subDir 可以为null，在相册目录中的子目录，会自动创建
 * @param quality 保存的质量[0-100]
 * @return Uri? 如果返回null，表示保存失败
 */
fun Bitmap.saveToAlbum(context: Context, fileName: String, subDir: String? = null, quality: Int = 100): Uri? {
    val resolver = context.contentResolver
    val outputFileTaker = OutputFileTaker()
    val uri = resolver.insertImageToMediaStore(fileName, subDir, outputFileTaker)
    if (uri == null) {
        Log.w(TAG, "saveToAlbum: 插入媒体库失败，uri 为 null")
        return null
    }
    return uri.openOutputStream(resolver)?.use {
        // The format comes from the file name's suffix, for example "a.JPG" gives JPEG because the
        // match ignores case. PNG output ignores the quality value.
        compress(fileName.toBitmapFormat(), quality, it)
        uri.markPendingFinished(context, resolver, outputFileTaker.file)
        uri
    }
}

/**
 *  保存视频到相册——根据 Android 版本调用不同的方法
 */
fun saveVideoToGallery(context: Context, videoPath: String): Boolean {
    // Build.VERSION_CODES.Q is API 29, the first level where MediaStore has RELATIVE_PATH and
    // IS_PENDING.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        saveVideoBeforeQ(context, videoPath)
    } else {
        saveVideoAfterQ(context, videoPath)
    }
}

/**
 * Android 10 及以上版本保存视频
 */
private fun saveVideoAfterQ(context: Context, videoPath: String): Boolean {
    return try {
        val videoFile = File(videoPath)
        if (!videoFile.exists()) {
            Log.e(
                TAG,
                "saveVideoAfterQ: 文件不存在: $videoPath"
            )
            return false
        }

        val resolver = context.contentResolver
        // On Q and above these values place the row under DCIM/<packageName> and record the
        // current time.
        val contentValues = buildVideoContentValues(context, videoFile, System.currentTimeMillis())

        // If insert returns null, the function returns false without copying anything.
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
            ?: run {
                Log.e(
                    TAG,
                    "saveVideoAfterQ: 插入媒体库失败"
                )
                return false
            }

        // 拷贝文件内容到URI
        copyFileToUri(context, resolver, videoFile, uri, false)
        // 标记文件为非待处理状态
        contentValues.clear()
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
        resolver.update(uri, contentValues, null, null)

        // 发送媒体扫描广播
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        true
    } catch (e: Exception) {
        Log.e(
            TAG,
            "saveVideoAfterQ: 保存失败",
            e
        )
        false
    }
}

/**
 * Android 10 以前版本保存视频（传统文件复制）
 */
private fun saveVideoBeforeQ(context: Context, videoPath: String): Boolean {
    return try {
        val videoFile = File(videoPath)
        if (!videoFile.exists()) {
            Log.e(
                TAG,
                "saveVideoBeforeQ: 文件不存在: $videoPath"
            )
            return false
        }

        // 创建保存目录（确保存在）
        val baseDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            context.packageName
        )
        if (!baseDir.exists()) {
            baseDir.mkdirs()
        }
        // The copy keeps the source file name; FileOutputStream truncates any existing file with
        // that name, so it is overwritten.
        val saveFile = File(baseDir, videoFile.name)

        // 传统文件复制（兼容 Android 9）
        FileInputStream(videoFile).use { input ->
            BufferedOutputStream(FileOutputStream(saveFile)).use { output ->
                val buffer = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // len bytes actually read.
                while (input.read(buffer).also { len = it } > 0) {
                    output.write(buffer, 0, len)
                }
            }
        }

        // 通知系统媒体库更新（让相册立即显示）
        MediaScannerConnection.scanFile(
            context,
            arrayOf(saveFile.absolutePath),
            arrayOf("video/*")
        ) { _, _ -> }
        true
    } catch (e: Exception) {
        Log.e(
            TAG,
            "saveVideoBeforeQ: 保存失败",
            e
        )
        false
    }
}

/**
 * 复制文件内容到 URI（抽取为工具方法）
 */
fun copyFileToUri(
    context: Context, resolver: ContentResolver, srcFile: File, destUri: Uri?, deleteOriginal: Boolean = false
) {
    // Copies only when the device is Q or higher, where the MediaStore row takes the bytes whatever
    // the targetSdkVersion; otherwise nothing is written and deleteOriginal is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // A null destUri throws here. In saveVideoAfterQ that exception is caught and turned into
        // false.
        resolver.openOutputStream(destUri!!)?.use { outputStream ->
            Files.copy(srcFile.toPath(), outputStream)
        }
        // The source is deleted only after the copy returns without throwing.
        if (deleteOriginal) {
            srcFile.delete()
        }
    }
}

/**
 * 构建视频 ContentValues（提取公共逻辑）
 */
fun buildVideoContentValues(context: Context, file: File, timeMillis: Long): ContentValues {
    return ContentValues().apply {
        // 1. 目录路径（决定存储在相册的哪个目录）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.packageName)
        }

        // 2. 视频标题
        put(MediaStore.Video.Media.TITLE, file.name)
        // 3. 显示名称
        put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        // 4. MIME类型
        put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        // 5. 时间字段（DATE_TAKEN 单位毫秒，DATE_MODIFIED 与 DATE_ADDED 单位秒）
        put(MediaStore.Video.Media.DATE_TAKEN, timeMillis)
        // DATE_TAKEN stays in milliseconds, but these two columns take seconds, so integer
        // division turns 12_345 ms into 12 s.
        put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis / 1000)
        put(MediaStore.Video.Media.DATE_ADDED, timeMillis / 1000)
        // 6. 文件大小
        put(MediaStore.Video.Media.SIZE, file.length())
    }
}

/**
 * Every Throwable is caught and logged, so callers only need to handle a null result.
 */
private fun Uri.openOutputStream(resolver: ContentResolver): OutputStream? {
    return try {
        resolver.openOutputStream(this)
    } catch (e: Throwable) {
        Log.e(TAG, "openOutputStream 失败: $e")
        null
    }
}

private fun Uri.markPendingFinished(context: Context, resolver: ContentResolver, outputFile: File?) {
    ContentValues().apply {
        // Before Q there is no IS_PENDING column. The row gets the size of the file that was
        // written, and a scan broadcast for the Uri follows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            outputFile?.also { put(MediaStore.MediaColumns.SIZE, it.length()) }
            resolver.update(this@markPendingFinished, this, null, null)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, this@markPendingFinished))
        } else {
            // Setting IS_PENDING back to 0 makes the row that insertImageToMediaStore created with
            // IS_PENDING=1 visible to other apps.
            put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(this@markPendingFinished, this, null, null)
        }
    }
}

/**
 * Suffixes are matched ignoring case. Unknown suffixes, including ".gif", fall back to PNG.
 */
private fun String.toBitmapFormat(): Bitmap.CompressFormat {
    return if (endsWith(".png", true)) {
        Bitmap.CompressFormat.PNG
    } else if (endsWith(".jpg", true) || endsWith(".jpeg", true)) {
        Bitmap.CompressFormat.JPEG
    } else if (endsWith(".webp", true)) {
        // WEBP_LOSSLESS exists from API 30 (R). Older versions use the deprecated WEBP constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bitmap.CompressFormat.WEBP_LOSSLESS
        } else {
            @Suppress("DEPRECATION")
            Bitmap.CompressFormat.WEBP
        }
    } else {
        Bitmap.CompressFormat.PNG
    }
}


/**
 * Returns null for an unknown suffix, and the caller then leaves MIME_TYPE unset.
 */
private fun String.toMimeType(): String? {
    return if (endsWith(".png", true)) {
        "image/png"
    } else if (endsWith(".jpg", true) || endsWith(".jpeg", true)) {
        "image/jpeg"
    } else if (endsWith(".webp", true)) {
        "image/webp"
    } else if (endsWith(".gif", true)) {
        "image/gif"
    } else {
        null
    }
}

private fun ContentResolver.insertImageToMediaStore(
    fileName: String,
    subDir: String?,
    outputFileTaker: OutputFileTaker? = null
): Uri? {
    // DATE_ADDED and DATE_MODIFIED are in seconds, so milliseconds are divided by 1000.
    val now = System.currentTimeMillis() / 1000
    val contentUri: Uri
    val contentValues = ContentValues()
    fileName.toMimeType()?.also {
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, it)
    }
    contentValues.put(MediaStore.Images.Media.DATE_ADDED, now)
    contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, now)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        @Suppress("DEPRECATION") var dstFile =
            File(Environment.getExternalStoragePublicDirectory(ALBUM_DIR), subDir ?: "")
        if ((!dstFile.exists() && !dstFile.mkdirs())) {
            Log.e(TAG, "insertImageToMediaStore: 无法创建目录")
            return null
        }
        // 整理一下文件名，重名时追加序号
        dstFile = File(dstFile, fileName)
        // Numbering always starts from the original base name: if "cat.png" is taken the next try
        // is "cat(1).png", then "cat(2).png", never "cat(1)(1).png".
        val fileNameWithoutExt = dstFile.nameWithoutExtension
        val ext = dstFile.extension
        var i = 1
        // A name counts as taken when a readable file exists at that path or a media row already
        // has that DATA path.
        while (queryMediaImage(dstFile.absolutePath) != null) {
            dstFile = File(dstFile.parent, "$fileNameWithoutExt($i).$ext")
            i++
        }
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, dstFile.name)
        contentValues.put(MediaStore.Images.Media.DATA, dstFile.absolutePath)
        // The chosen file is recorded so that markPendingFinished can later read its length before
        // Q.
        outputFileTaker?.file = dstFile
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    } else {
        // For example, subDir "Shots" gives "Pictures/Shots", and null gives just "Pictures".
        val relativePath = subDir?.let { "$ALBUM_DIR/$it" } ?: ALBUM_DIR
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
        // The row stays hidden from other apps until markPendingFinished sets IS_PENDING to 0.
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)
        contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    }
    return insert(contentUri, contentValues)
}

/**
 * Android Q 以前查找路径对应的图片 Uri，Q 及以上直接返回 null
 */
private fun ContentResolver.queryMediaImage(imagePath: String): Uri? {
    // Only the pre-Q naming loop uses this lookup. From Q on it returns null, so that loop would
    // stop at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null
    val imageFile = File(imagePath)
    if (imageFile.canRead() && imageFile.exists()) {
        // A readable existing file answers the question directly with a file Uri, without querying
        // the media store.
        return Uri.fromFile(imageFile)
    }
    val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    // Matches rows whose DATA column equals the path exactly and builds a content Uri from the
    // first match's _ID.
    val cursor = query(contentUri, arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA),
        MediaStore.Images.Media.DATA + " == ?", arrayOf(imagePath), null)
    cursor?.use {
        if (it.moveToNext()) {
            return ContentUris.withAppendedId(contentUri, it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)))
        }
    }
    return null
}
