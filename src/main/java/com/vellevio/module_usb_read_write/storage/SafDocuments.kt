/*
 * Reads, lists and creates documents through the Storage Access Framework under a folder the user
 * granted. read queries one document's metadata on the IO dispatcher and returns a UsbFileInfo
 * whose path is the document URI string. writeSession reads the root, requires it to be a folder,
 * and gives TaskDirectoryCache callbacks for listing and creating children. Each UsbFileInfo
 * becomes an Entry whose id is that URI string, and each callback parses the id back into a URI.
 */
package com.vellevio.module_usb_read_write.storage

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.webkit.MimeTypeMap
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Bridges the generic storage abstraction to the SAF-specific task cache. */
class SafDocuments(context: Context) {
    private val context = context.applicationContext
    internal val resolver = this.context.contentResolver
    private val storage = SafStorage(this.context)

    /** Resolves the document URI of the given document, or of the tree root when a plain tree URI is given. */
    fun rootUri(tree: Uri): Uri {
        // A document URI keeps its own document id, so a session may start in a subfolder; a bare
        // tree URI falls back to the tree's root document id.
        val documentId = if (DocumentsContract.isDocumentUri(context, tree)) {
            DocumentsContract.getDocumentId(tree)
        } else {
            DocumentsContract.getTreeDocumentId(tree)
        }
        return DocumentsContract.buildDocumentUriUsingTree(tree, documentId)
    }

    /** Reads one document in a cancellable resolver query on the IO dispatcher. */
    suspend fun read(uri: Uri): UsbFileInfo = withContext(Dispatchers.IO) {
        // The query receives the supplied cancellation signal, and checkActive runs again once the
        // cursor is open.
        cancellableProviderCall { signal, checkActive ->
            val cursor = resolver.query(
                uri,
                arrayOf(
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_SIZE,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                ),
                null,
                null,
                null,
                signal,
            ) ?: throw IOException("目录提供方未返回文件信息，请重新授权")
            // use closes the cursor even when a check below throws.
            cursor.use {
                checkActive()
                if (!it.moveToFirst()) throw IOException("文件不存在或已失去访问权限")
                // Column indices follow the projection order: 0 name, 1 MIME type, 2 size, 3 last
                // modified.
                val name = it.getString(0) ?: throw IOException("目录提供方缺少文件名")
                // A document counts as a folder only when the provider reports the directory MIME
                // type.
                val directory = it.getString(1) == DocumentsContract.Document.MIME_TYPE_DIR
                UsbFileInfo(
                    name = name,
                    path = uri.toString(),
                    // Directories report 0, unknown file sizes -1.
                    size = if (directory) 0L else if (it.isNull(2)) -1L else it.getLong(2),
                    isDirectory = directory,
                    lastModified = if (it.isNull(3)) 0L else it.getLong(3),
                )
            }
        }
    }

    /** Lists direct children through the storage layer. */
    suspend fun list(uri: Uri): List<UsbFileInfo> {
        // Unwraps the storage result, rethrowing a failure as IOException with the storage error
        // message or a fallback text.
        val result = storage.list(StorageLocation(uri.toString()))
        return result.getOrNull()
            ?: throw IOException(result.errorOrNull()?.message ?: "目录读取失败")
    }

    /** Creates a cache rooted at the chosen folder that lists and creates documents on demand. */
    internal suspend fun writeSession(tree: Uri): TaskDirectoryCache {
        val root = entry(read(rootUri(tree)))
        // Rejects a root that is a file before any child is listed or created.
        if (!root.directory) throw IOException("保存位置不是文件夹")
        return TaskDirectoryCache(
            root = root,
            list = { parent -> list(Uri.parse(parent.id)).map(::entry) },
            create = { parent, name, directory ->
                withContext(Dispatchers.IO) {
                    // For example, "Photo.JPG" yields "jpg" and then "image/jpeg"; a name without
                    // a dot yields an empty extension and falls back to application/octet-stream.
                    val mime = if (directory) {
                        DocumentsContract.Document.MIME_TYPE_DIR
                    } else {
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            name.substringAfterLast('.', "").lowercase(Locale.ROOT),
                        ) ?: "application/octet-stream"
                    }
                    val uri = DocumentsContract.createDocument(
                        resolver,
                        Uri.parse(parent.id),
                        mime,
                        name,
                    ) ?: throw IOException("无法在所选位置创建文件，请检查权限和空间")
                    // The new document is read back so its entry carries the provider's name; if
                    // that read fails, the document is deleted, any delete error is ignored, and
                    // the original error is rethrown.
                    try {
                        entry(read(uri))
                    } catch (error: Exception) {
                        runCatching { DocumentsContract.deleteDocument(resolver, uri) }
                        throw error
                    }
                }
            },
        )
    }

    /**
     * Keeps only the URI string, the name and the folder flag; size and modification time are
     * dropped.
     */
    private fun entry(info: UsbFileInfo) = TaskDirectoryCache.Entry(
        id = info.path,
        name = info.name,
        directory = info.isDirectory,
    )
}
