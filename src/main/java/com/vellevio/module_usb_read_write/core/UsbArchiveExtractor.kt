/*
 * Copies an archive from a USB path into a temporary file in the app cache, then parses that local
 * copy as ZIP, 7Z or RAR and writes its contents through a Sink. The path is extract, then
 * extractCached, then extractEntries, then the Sink. extractCached turns each format's entries
 * into the shared Entry record, whose open lambda is called only when that file is written.
 * extractEntries filters the entries, sanitizes them and registers them with an ExtractionBudget
 * before calling prepareRoot. Only after that does it call makeDir or writeFile. UsbDirSink
 * depends on that order, because its root only points at the new directory once prepareRoot has
 * run.
 */
package com.vellevio.module_usb_read_write.core

import android.content.Context
import com.github.junrar.Archive
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbExtractResult
import com.vellevio.module_usb_read_write.preview.ArchivePaths
import com.vellevio.module_usb_read_write.preview.BoundedOutputStream
import com.vellevio.module_usb_read_write.preview.ZipBrowser
import com.vellevio.module_usb_read_write.util.UniqueNames
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.sevenz.SevenZFile

/**
 * 把 USB 里的 ZIP / 7Z / RAR 解压到当前 USB 目录下以压缩包命名的新目录。
 *
 *  - 压缩包先完整复制到应用缓存目录，所有解析都在本地完成；
 *  - 限制条目数量，拒绝符号链接与无法读取的加密条目；
 *  - 单个文件失败不影响其他文件。
 */
object UsbArchiveExtractor {

    /**
     * Caps the entry count. The 7Z and RAR branches read at most this many plus one, so an archive
     * with 25,000 entries yields 20,001 and fails the size check in extractEntries.
     */
    private const val MAX_ENTRIES = 20_000

    enum class Format { ZIP, SEVEN_Z, RAR }

    /**
     * Uses the text after the last dot, lowercased, so "Backup.Photos.ZIP" gives ZIP. A name
     * without a dot matches no branch and returns null.
     */
    fun formatOf(name: String): Format? {
        return when (name.substringAfterLast('.', "").lowercase()) {
            "zip" -> Format.ZIP
            "7z" -> Format.SEVEN_Z
            "rar" -> Format.RAR
            else -> null
        }
    }

    /** 抽象的解压写入目标。 */
    interface Sink {
        /** 在目标父目录下为压缩包准备唯一的根目录，返回最终目录名。 */
        suspend fun prepareRoot(baseName: String): String

        /** [segments] 是相对根目录的路径分段，确保目录存在。 */
        suspend fun makeDir(segments: List<String>)

        /**
         * 写入文件。[segments] 可能是单段（根目录下的文件）或多段（子目录）。
         * 返回值 true 表示写成功；false 表示写入失败（计入 failed）。
         */
        suspend fun writeFile(segments: List<String>, source: InputStream, size: Long): Boolean
    }

    /**
     * Runs on the IO dispatcher and reports errors as a failed Result. Cancellation is the one
     * case that is thrown instead.
     */
    suspend fun extract(
        context: Context,
        archiveUsbPath: String,
        archiveFileName: String,
        sink: Sink,
        onProgress: (processed: Int, total: Int, currentName: String) -> Unit
    ): Result<UsbExtractResult> = withContext(Dispatchers.IO) {
        // An unsupported extension fails here, before any temporary file exists.
        val format = formatOf(archiveFileName)
            ?: return@withContext Result.failure(IllegalArgumentException("不支持的压缩格式"))
        val cacheDir = File(context.cacheDir, "").apply { mkdirs() }
        // Each call gets its own temporary file, and the finally block deletes it on every exit
        // path, cancellation included.
        val tempFile = File.createTempFile("archive-", ".tmp", cacheDir)
        try {
            if (cacheDir.usableSpace <= ExtractionBudget.CACHE_RESERVE) {
                throw IllegalArgumentException("手机缓存空间不足")
            }
            // The copy goes through BoundedOutputStream capped at MAX_ARCHIVE_BYTES. Each progress
            // report rechecks the written byte count and the free cache space, and throwing from
            // the callback aborts the copy.
            val copied = tempFile.outputStream().use { output ->
                UsbDriveManager.copyToOutputStream(
                    archiveUsbPath,
                    BoundedOutputStream(output, ExtractionBudget.MAX_ARCHIVE_BYTES)
                ) { _, written ->
                    if (written > ExtractionBudget.MAX_ARCHIVE_BYTES) {
                        throw IllegalArgumentException("")
                    }
                    if (cacheDir.usableSpace <= ExtractionBudget.CACHE_RESERVE) {
                        throw IllegalArgumentException("手机缓存空间不足")
                    }
                }
            }
            // A cancelled job stops here, after the copy and before parsing starts.
            currentCoroutineContext().ensureActive()
            // A failed copy becomes an IOException so that it goes through friendlyError in the
            // general catch below.
            if (copied.isFailure) {
                throw IOException(copied.errorOrNull()?.message ?: "")
            }
            Result.success(extractCached(tempFile, archiveFileName, format, sink, onProgress))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(IOException(friendlyError(error), error))
        } finally {
            tempFile.delete()
        }
    }

    /**
     * Each branch builds the full entry list inside use, so the archive stays open while
     * extractEntries calls the open lambdas.
     */
    internal suspend fun extractCached(
        archiveFile: File,
        archiveFileName: String,
        format: Format,
        sink: Sink,
        onProgress: (Int, Int, String) -> Unit
    ): UsbExtractResult {
        // The size is checked again here because this function can be called without going through
        // extract.
        require(archiveFile.length() <= ExtractionBudget.MAX_ARCHIVE_BYTES) { "" }
        // Drops only the last extension, so "a.b.zip" gives the base name "a.b".
        val baseName = sanitize(archiveFileName.substringBeforeLast('.', archiveFileName))
        return when (format) {
            Format.ZIP -> ZipBrowser.openChecked(archiveFile).use { zip ->
                var usedLegacyEncoding = false
                // A symlink, or an entry whose data cannot be read, throws inside the map before
                // anything is written, which aborts the whole archive. usedLegacyEncoding becomes
                // true if any single entry needs it.
                val entries = zip.entries.asSequence().map { entry ->
                    require(!entry.isUnixSymlink) { "" }
                    require(zip.canReadEntryData(entry)) { "ZIP 加密或压缩方式不受支持" }
                    usedLegacyEncoding = usedLegacyEncoding ||
                        ZipBrowser.usedLegacyEncoding(entry)
                    Entry(
                        name = ZipBrowser.decodeName(entry),
                        directory = entry.isDirectory,
                        size = entry.size,
                        crc = entry.crc,
                        open = { zip.getInputStream(entry) }
                    )
                }.toList()
                extractEntries(entries, baseName, sink, onProgress, usedLegacyEncoding)
            }

            // Limits 7Z decoding memory to 64 * 1024 KB. Anti-items are rejected, and an entry
            // without a CRC is passed on as -1.
            Format.SEVEN_Z -> SevenZFile.builder()
                .setFile(archiveFile).setMaxMemoryLimitKb(64 * 1024).get().use { sevenZ ->
                    val entries = sevenZ.entries.asSequence().take(MAX_ENTRIES + 1).map { entry ->
                        require(!entry.isAntiItem) { "" }
                        Entry(
                            name = entry.name ?: "", directory = entry.isDirectory,
                            size = entry.size,
                            crc = if (entry.hasCrc) entry.crcValue else -1L,
                            open = { sevenZ.getInputStream(entry) }
                        )
                    }.toList()
                    extractEntries(entries, baseName, sink, onProgress)
                }

            // Prefers the Unicode file name when it is not blank and otherwise falls back to
            // fileName. RAR entries carry no CRC here.
            Format.RAR -> Archive(archiveFile).use { rar ->
                val headers = rar.fileHeaders
                val entries = headers.asSequence().take(MAX_ENTRIES + 1).map { header ->
                    Entry(
                        name = header.fileNameW?.takeIf { it.isNotBlank() }
                            ?: header.fileName ?: "",
                        directory = header.isDirectory,
                        size = header.fullUnpackSize, crc = -1L,
                        open = { rar.getInputStream(header) }
                    )
                }.toList()
                extractEntries(entries, baseName, sink, onProgress)
            }
        }
    }

    private data class Entry(
        val name: String,
        val directory: Boolean,
        val size: Long,
        val crc: Long,
        val open: () -> InputStream
    )

    /**
     * 全部压缩包格式共用的解压核心：限制数量、清洗路径、逐文件容错。
     * 单个文件写入失败计入 failed 而不终止整包。
     */
    private suspend fun extractEntries(
        entries: List<Entry>,
        baseName: String,
        sink: Sink,
        onProgress: (Int, Int, String) -> Unit,
        usedLegacyEncoding: Boolean = false
    ): UsbExtractResult {
        require(entries.size <= MAX_ENTRIES) { "压缩包条目超过 $MAX_ENTRIES 个限制" }
        val coroutineContext = currentCoroutineContext()
        val budget = ExtractionBudget()
        /**
         * Skips entries that have no path segments and macOS metadata such as __MACOSX, .DS_Store
         * and "._" files. Every kept entry is registered with the budget before prepareRoot, so an
         * exception from register stops the run before any target directory is created.
         */
        val safeEntries = entries.mapNotNull { entry ->
            coroutineContext.ensureActive()
            val segments = ArchivePaths.segments(entry.name)
            val ignored = segments.isEmpty() ||
                segments.first().equals("__MACOSX", ignoreCase = true) ||
                segments.last() == ".DS_Store" ||
                segments.last().startsWith("._")
            if (ignored) null else {
                entry to segments.map(::sanitize).also {
                    budget.register(it, entry.directory, entry.size)
                }
            }
        }
        val rootName = sink.prepareRoot(baseName)
        var success = 0
        var failed = 0
        safeEntries.forEachIndexed { index, (entry, segments) ->
            coroutineContext.ensureActive()
            // Counts kept entries only. For example, the third of 10 kept entries reports (3, 10,
            // last segment).
            onProgress(index + 1, safeEntries.size.coerceAtLeast(1), segments.last())
            // makeDir sits outside the try block, so a directory error aborts the extraction
            // instead of being counted in failed.
            if (entry.directory) {
                sink.makeDir(segments)
                return@forEachIndexed
            }
            val ok = try {
                // The budget wraps the stream with the expected size and CRC and calls
                // ensureActive while data flows. use closes the stream whether or not the write
                // succeeds.
                budget.wrap(entry.open(), entry.size, entry.crc) { coroutineContext.ensureActive() }
                    .use { sink.writeFile(segments, it, entry.size) }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // budget.checkFailure is consulted both after a caught exception and after a
                // normal write, before the outcome is counted.
                budget.checkFailure()
                false
            }
            coroutineContext.ensureActive()
            budget.checkFailure()
            if (ok) success++ else failed++
        }
        return UsbExtractResult(success, failed, rootName, usedLegacyEncoding)
    }

    /**
     * 写到 USB 上 [parentDir] 下的新目录；[parentDir] 与各段用 `/` 拼接成路径。
     */
    class UsbDirSink(private val parentDir: String) : Sink {
        /**
         * root equals parentDir until prepareRoot replaces it with the chosen subdirectory.
         */
        private var root = parentDir
        /**
         * Remembers the paths this sink has already created, so each directory is requested from
         * UsbDriveManager at most once.
         */
        private val created = HashSet<String>()

        override suspend fun prepareRoot(baseName: String): String {
            // 列目录失败时直接中止，不用空集合代替已有的文件名。
            val listed = UsbDriveManager.listFiles(parentDir)
            if (listed.isFailure) {
                throw IOException("无法读取目标目录，已停止解压")
            }
            // UniqueNames.available picks the root name using the names already present in
            // parentDir.
            val existing = listed.getOrNull()!!.map { it.name }.toSet()
            val chosen = UniqueNames.available(baseName, existing)
            root = append(parentDir, chosen)
            ensureDirectory(root)
            return chosen
        }

        private suspend fun ensureDirectory(path: String) {
            if (path in created) return
            val result = UsbDriveManager.createDirectory(path)
            if (result.isFailure) {
                throw IOException(result.errorOrNull()?.message ?: "无法创建解压目录")
            }
            // A path is added only after it was created successfully, so a failed path is
            // attempted again next time.
            created.add(path)
        }

        override suspend fun makeDir(segments: List<String>) {
            ensureDirectory(append(root, segments.joinToString("/")))
        }

        override suspend fun writeFile(
            segments: List<String>,
            source: InputStream,
            size: Long
        ): Boolean {
            // For segments ["a", "b", "c.txt"], this gives the directory root/a/b and the file
            // name c.txt. A single segment goes directly into root.
            val dir = if (segments.size == 1) root else append(root, segments.dropLast(1).joinToString("/"))
            ensureDirectory(dir)
            val fileName = segments.last()
            // SKIP_IF_EXISTS decides what happens to an existing file, and the Result is reduced
            // to a success flag.
            return UsbDriveManager.writeFile(dir, fileName, source, size, WritePolicy.SKIP_IF_EXISTS)
                .isSuccess
        }
    }

    private fun append(parent: String, name: String): String =
        parent.trimEnd(*charArrayOf()) + "/" + name

    /**
     * Matches against the lowercased exception class name and message. A password or encryption
     * hint maps to a fixed message about encrypted archives.
     */
    private fun friendlyError(error: Exception): String {
        val type = error.javaClass.name.lowercase()
        val message = error.message.orEmpty().lowercase()
        return when {
            "rarv5" in type || "" in message || "" in message -> ""
            "password" in type || "encrypt" in message || "password" in message ->
                "暂不支持加密压缩包的解压"
            else -> "" + error.message.orEmpty()
        }
    }

    /** 把控制字符和受限字符替换为 `_`，结果为空时用 `file`。 */
    private fun sanitize(name: String): String {
        // Replaces reserved characters and control characters below 0x20, so "a:b?.txt" becomes
        // "a_b_.txt". A blank result becomes "file".
        val safe = name.trim().map {
            if (it in "\\/:*?\"<>|" || it.code < 0x20) '_' else it
        }.joinToString("").trim(*charArrayOf())
        return safe.ifBlank { "file" }
    }
}
