/*
 * Enforces limits on archive extraction in two phases that share one set of counters. First,
 * register checks each entry's path and declared size before extraction, rejecting empty or
 * over-deep paths, duplicate or case-only-different paths, file/directory clashes, too many
 * entries, and declared sizes over the per-file or running total limit. Then wrap counts the bytes
 * actually read from each entry's stream against the same limits and checks the length and CRC
 * when the stream ends. A failure raised inside a wrapped stream is kept, so checkFailure can
 * rethrow it even if the reader swallowed it.
 */
package com.vellevio.module_usb_read_write.core

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.CRC32

internal class ExtractionBudget(
    private val entryLimit: Int = 20_000,
    private val fileLimit: Long = 512L * 1024L * 1024L,
    private val totalLimit: Long = 2L * 1024L * 1024L * 1024L,
) {
    private var actualTotal = 0L
    private var failure: IOException? = null
    private var declaredTotal = 0L
    /**
     * Maps each lowercased path prefix to whether it is a directory (true) or a file (false).
     */
    private val paths = HashMap<String, Boolean>()
    private val explicit = HashSet<String>()

    fun register(
        segments: List<String>,
        directory: Boolean,
        size: Long,
    ) {
        require(segments.isNotEmpty() && segments.size <= 64) { "压缩包目录层级无效" }
        require(explicit.add(segments.joinToString("/").lowercase())) {
            "压缩包包含重复或大小写冲突路径"
        }
        require(explicit.size <= entryLimit) { "压缩包条目过多" }
        for (index in segments.indices) {
            val dir = index < segments.lastIndex || directory
            val key = segments.take(index + 1).joinToString("/").lowercase()
            // A prefix may repeat only if it was a directory before and is one now; registering
            // "a" as a file and then "a/b" fails because "a" is false.
            require(paths[key] == null || (paths[key] == true && dir)) {
                "压缩包文件与目录路径冲突"
            }
            paths[key] = dir
            require(paths.size <= entryLimit) { "压缩包目录数量过多" }
        }
        if (!directory) {
            require(size <= fileLimit) { "单个解压文件超过 512 MiB 限制" }
            // A negative (unknown) size counts as zero here; the real bytes are still limited by
            // wrap.
            val minimum = size.coerceAtLeast(0L)
            // Comparing against the remaining room instead of adding avoids Long overflow.
            require(minimum <= totalLimit - declaredTotal) {
                "累计解压大小超过 2 GiB 限制"
            }
            declaredTotal += minimum
        }
    }

    fun checkFailure() {
        failure?.let { throw it }
    }

    fun wrap(
        input: InputStream,
        expected: Long,
        crc: Long = -1L,
        checkActive: () -> Unit,
    ): InputStream =
        object : FilterInputStream(input) {
            private var read = 0L
            private val checksum = CRC32()

            // Records the error before throwing so checkFailure still sees it if the caller
            // catches it.
            private fun reject(message: String): Nothing =
                IOException(message).also { failure = it }.let { throw it }

            override fun read(): Int {
                val buffer = ByteArray(1)
                return if (read(buffer, 0, 1) < 0) {
                    -1
                } else {
                    buffer[0].toInt() and 0xff
                }
            }

            override fun read(
                bytes: ByteArray,
                offset: Int,
                length: Int,
            ): Int {
                checkActive()
                val count = input.read(bytes, offset, length)
                if (count < 0) {
                    // A negative expected or crc means the value is unknown, and that check is
                    // skipped.
                    if (expected >= 0L && read != expected) {
                        reject("解压条目实际大小与记录不符")
                    }
                    if (crc >= 0L && checksum.value != crc) {
                        reject("解压条目 CRC 校验失败")
                    }
                    return count
                }
                val value = count.toLong()
                if (value > fileLimit - read || value > totalLimit - actualTotal) {
                    reject("实际解压数据超过安全大小限制，已停止")
                }
                read += value
                actualTotal += value
                checksum.update(bytes, offset, count)
                return count
            }

            // Skipped bytes go through read, so they are still counted against the limits and
            // added to the CRC.
            override fun skip(count: Long): Long {
                val buffer = ByteArray(8192)
                var total = 0L
                while (total < count) {
                    val chunk = minOf(buffer.size.toLong(), count - total).toInt()
                    val size = read(buffer, 0, chunk)
                    if (size < 0) break
                    total += size
                }
                return total
            }

            override fun reset(): Unit = throw IOException("解压校验流不支持回退")

            override fun markSupported(): Boolean = false
        }

    companion object {
        const val CACHE_RESERVE = 16L * 1024L * 1024L
        const val MAX_ARCHIVE_BYTES = 256L * 1024L * 1024L
    }
}
