/*
 * Opens a ZIP file on disk, checks its raw central directory, then builds a browsable tree of its
 * entries and copies single file entries out under a size limit. Construction runs openChecked
 * first and then walks every entry once, filling a node map, an entry map and a per-directory
 * child list sorted with directories first and names case-insensitively. children only reads that
 * index, and copyEntry streams one entry through a bounded output while computing a CRC32. The
 * checkActive callbacks run inside each loop, so a caller can stop long work by throwing, and any
 * failure during construction closes the archive before it is rethrown.
 */
package com.vellevio.module_usb_read_write.preview

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.util.zip.CRC32
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipFile

class ZipBrowser(file: File, checkActive: () -> Unit = {}) : Closeable {
    // For a directory, size is 0. For a file, it is the entry's uncompressed size. The path is the
    // normalized segments joined with slashes.
    data class Node(val path: String, val name: String, val directory: Boolean, val size: Long)

    private val zip = openChecked(file)
    private val nodes = linkedMapOf<String, Node>()
    private val entries = linkedMapOf<String, ZipArchiveEntry>()
    private val childIndex = hashMapOf<String, List<Node>>()

    init {
        try {
            var count = 0
            val all = zip.entries
            while (all.hasMoreElements()) {
                checkActive()
                // The count rises before the entry is read, so the 20,001st entry throws before it
                // is processed.
                if (++count > MAX_ENTRIES) throw IllegalArgumentException("ZIP 条目过多，请用其他应用打开")
                val entry = all.nextElement()
                val segments = ArchivePaths.segments(decodeName(entry))
                if (segments.isEmpty()) continue
                val normalized = segments.joinToString("/")
                // Two entries that normalize to the same path are rejected, rather than letting
                // the later one replace the earlier.
                require(entries.put(normalized, entry) == null) { "ZIP 包含重复路径，无法安全浏览" }
                segments.indices.forEach { index ->
                    val path = segments.take(index + 1).joinToString("/")
                    // Each leading segment is a directory, and the last is one only when the entry
                    // says so. For example, "a/b/c.txt" yields directories "a" and "a/b" plus the
                    // file "a/b/c.txt".
                    val directory = index < segments.lastIndex || entry.isDirectory
                    // A path seen before may appear again only when both the old and new nodes are
                    // directories. A file meeting a directory, or the same file path twice, fails.
                    if (nodes.containsKey(path)) require(nodes[path]!!.directory && directory) { "ZIP 文件与目录重名" }
                    nodes[path] = Node(path, segments[index], directory, if (directory) 0L else entry.size)
                    // Implicit parent directories add nodes without adding entries, so the node
                    // count is capped on its own.
                    require(nodes.size <= MAX_ENTRIES) { "ZIP 目录过多，请用其他应用打开" }
                }
            }
            // The parent key is the text before the last slash, or "" for top-level nodes, which
            // matches the default argument of children.
            nodes.values.groupBy { it.path.substringBeforeLast('/', "") }.forEach { (parent, children) ->
                checkActive()
                childIndex[parent] = children.sortedWith(compareByDescending<Node> { it.directory }.thenBy { it.name.lowercase() })
            }
        } catch (error: Throwable) {
            zip.close()
            throw error
        }
    }

    // An unknown path or a file path gives an empty list.
    fun children(directory: String = ""): List<Node> = childIndex[directory].orEmpty()

    @Throws(IOException::class)
    fun copyEntry(path: String, output: OutputStream, limit: Long, checkActive: () -> Unit = {}) {
        // The path must be in the normalized form used by Node.path.
        val entry = entries[path] ?: error("ZIP 条目不存在")
        require(zip.canReadEntryData(entry)) { "该 ZIP 条目加密或使用了不支持的压缩方式" }
        require(!entry.isDirectory && nodes[path]?.directory == false) { "不能预览目录" }
        require(entry.size <= limit) { "该文件超过内置预览大小限制" }
        // Entries over 1 MiB need a positive compressed size and a ratio of at most 200. For
        // example, 10 MiB from 40 KiB gives 256 and is rejected.
        require(entry.size <= 1_048_576L || entry.compressedSize > 0 && entry.size / entry.compressedSize <= 200L) { "该条目压缩率异常，请用其他应用打开" }
        // The limit is applied to the stream as well, because the check above relies only on the
        // size the archive declares.
        val bounded = BoundedOutputStream(output, limit)
        val crc = CRC32()
        zip.getInputStream(entry).use { input ->
            val buffer = ByteArray(32768)
            while (true) {
                checkActive()
                val read = input.read(buffer)
                if (read < 0) break
                bounded.write(buffer, 0, read)
                crc.update(buffer, 0, read)
            }
        }
        // A negative stored CRC skips the check. When it fails, the bytes have already been
        // written to the output.
        require(entry.crc < 0 || crc.value == entry.crc) { "ZIP 文件校验失败，内容可能损坏" }
        bounded.flush()
    }

    override fun close() = zip.close()

    companion object {
        // Caps raw central directory records, entries walked and tree nodes.
        const val MAX_ENTRIES = 20_000
        // Validate the end-of-central-directory record and walk the raw central
        // directory before handing the file to ZipFile.
        internal fun openChecked(file: File): ZipFile {
            RandomAccessFile(file, "r").use { stream ->
                val length = stream.length()
                if (length < 22) throw IllegalArgumentException("ZIP 文件不完整")
                // The end record is 22 bytes plus a comment of at most 0xFFFF bytes, so it must
                // lie within this tail.
                val tailMax = 22 + 0xFFFF
                val tailSize = minOf(length, tailMax.toLong()).toInt()
                val tail = ByteArray(tailSize)
                val tailStart = length - tailSize
                stream.seek(tailStart)
                stream.readFully(tail)
                var eocd = -1
                // Scanning starts at the last possible offset and moves back. A match also needs
                // its comment length to end exactly at the end of the file, so signature bytes
                // inside a comment are not taken.
                for (index in tailSize - 22 downTo 0) {
                    if (tail[index].toInt() == 0x50 && tail[index + 1].toInt() == 0x4B &&
                        tail[index + 2].toInt() == 0x05 && tail[index + 3].toInt() == 0x06 &&
                        index + 22 + readShort(tail, index + 20) == tailSize) {
                        eocd = index
                        break
                    }
                }
                if (eocd < 0) throw IllegalArgumentException("ZIP 目录损坏或格式不受支持")
                // Both disk-number fields must be zero.
                require(readShort(tail, eocd + 4) == 0 && readShort(tail, eocd + 6) == 0) { "暂不支持分卷 ZIP" }
                val recordCount = readShort(tail, eocd + 10)
                // The entry count on this disk must match the total entry count.
                require(recordCount <= MAX_ENTRIES && readShort(tail, eocd + 8) == recordCount) { "ZIP 条目过多或使用 ZIP64，请用其他应用打开" }
                val centralSize = readInt(tail, eocd + 12)
                val centralOffset = readInt(tail, eocd + 16)
                require(centralSize <= 16L * 1024L * 1024L) { "ZIP 目录信息过大，请用其他应用打开" }
                val centralEnd = centralOffset + centralSize
                // The central directory must end before the end record begins.
                require(centralEnd <= tailStart + eocd) { "ZIP 目录范围无效" }
                stream.seek(centralOffset)
                val header = ByteArray(46)
                repeat(recordCount) {
                    require(stream.filePointer + 46 <= centralEnd) { "ZIP 条目数量与目录不符" }
                    stream.readFully(header)
                    require(header[0].toInt() == 0x50 && header[1].toInt() == 0x4B &&
                        header[2].toInt() == 1 && header[3].toInt() == 2) { "ZIP 目录损坏" }
                    // Each 46-byte fixed header is followed by variable name, extra and comment
                    // fields, whose lengths are at offsets 28, 30 and 32.
                    val record = stream.filePointer + readShort(header, 28) + readShort(header, 30) + readShort(header, 32)
                    require(record <= centralEnd) { "ZIP 条目长度无效" }
                    stream.seek(record)
                }
                // The records must fill the declared directory size exactly.
                require(stream.filePointer == centralEnd) { "ZIP 目录数量不符或格式不受支持" }
            }
            return ZipFile(file, "GBK")
        }

        // Unsigned little-endian 16-bit value.
        private fun readShort(bytes: ByteArray, offset: Int): Int = (bytes[offset].toInt() and 0xFF) or ((bytes[offset + 1].toInt() and 0xFF) shl 8)
        // Unsigned little-endian 32-bit value.
        private fun readInt(bytes: ByteArray, offset: Int): Long = readShort(bytes, offset).toLong() or (readShort(bytes, offset + 2).toLong() shl 16)

        internal fun decodeName(entry: ZipArchiveEntry): String {
            // Without the UTF-8 flag, the raw bytes are decoded as strict UTF-8, falling back to
            // GBK when decoding fails.
            if (entry.generalPurposeBit.usesUTF8ForNames()) return entry.name
            val raw = entry.rawName ?: return entry.name
            return try {
                StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString()
            } catch (e: CharacterCodingException) {
                String(raw, Charset.forName("GBK"))
            }
        }

        // Applies the same tests as decodeName and reports whether the GBK fallback would be used.
        internal fun usedLegacyEncoding(entry: ZipArchiveEntry): Boolean {
            if (entry.generalPurposeBit.usesUTF8ForNames()) return false
            val raw = entry.rawName ?: return false
            return try {
                StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw))
                false
            } catch (e: CharacterCodingException) {
                true
            }
        }
    }
}
