/*
 * Copies a USB file or folder into a destination folder under a random hidden temporary name, then
 * renames it to a free name picked by UniqueNames. The public copy checks the target and creates
 * the temporary entry. The private copy then walks children depth first, sharing one entry
 * counter. Any failure deletes the temporary entry, so a partial copy never keeps the final name.
 */
package com.vellevio.module_usb_read_write.core

import com.vellevio.module_usb_read_write.util.UniqueNames
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import me.jahnen.libaums.core.fs.UsbFile
import me.jahnen.libaums.core.fs.UsbFileInputStream
import me.jahnen.libaums.core.fs.UsbFileOutputStream

/**
 * 将 USB 内的文件或文件夹复制到目标目录：先写入临时条目，完成后再改名为不冲突的名称。
 */
internal object UsbEntryCopier {
    /**
     * Largest single FAT32 file, 2^32 − 1 bytes; serves as the per-file limit and as the transfer
     * cap.
     */
    private const val FAT32_MAX_FILE_SIZE = 4_294_967_295L

    suspend fun copy(source: UsbFile, destination: UsbFile): String {
        // The trailing separator is dropped, so the root "/" becomes "" and every folder counts as
        // inside it.
        val sourcePath = source.absolutePath.trimEnd('/')
        val destinationPath = destination.absolutePath.trimEnd('/')
        require(destination.isDirectory) { "目标不是文件夹" }
        // A folder cannot be copied into itself or a descendant, compared ignoring case; e.g.
        // source /A with destination /a/b is rejected.
        require(!source.isDirectory || !(destinationPath.equals(sourcePath, ignoreCase = true) || destinationPath.startsWith("$sourcePath/", ignoreCase = true))) { "不能复制到自身或其子目录" }
        val targetName = UniqueNames.available(source.name, destination.listFiles().mapTo(mutableSetOf()) { it.name })
        val tempName = ".usb-write-${UUID.randomUUID()}"
        val partial = if (source.isDirectory) destination.createDirectory(tempName) else destination.createFile(tempName)
        try {
            val counters = intArrayOf(0)
            copy(counters, source, partial, 0)
            coroutineContext.ensureActive()
            // The listing is read again after copying because an entry named targetName may have
            // appeared meanwhile; the rename happens only if the name is still free.
            check(destination.listFiles().none { it.name.equals(targetName, ignoreCase = true) }) { "目标名称已被占用，请重试" }
            partial.name = targetName
            return targetName
        } catch (error: Exception) {
            // 失败时清理临时条目，清理本身的异常附加到原异常上
            try {
                partial.delete()
            } catch (deleteError: Exception) {
                error.addSuppressed(deleteError)
            }
            throw error
        }
    }

    private suspend fun copy(counters: IntArray, source: UsbFile, destination: UsbFile, depth: Int) {
        coroutineContext.ensureActive()
        // One counter is shared across the whole tree, so 20,000 is the total of visited files and
        // folders, not a per-folder limit; nesting stops at 64 levels.
        require(depth <= 64 && ++counters[0] <= 20_000) { "文件夹过大或层级过深，请分批复制" }
        if (source.isDirectory) {
            source.listFiles().forEach { child ->
                require(isValidEntryName(child.name)) { "源目录包含无效名称，请先检查文件" }
                val output = if (child.isDirectory) destination.createDirectory(child.name) else destination.createFile(child.name)
                copy(counters, child, output, depth + 1)
            }
        } else {
            require(source.length <= FAT32_MAX_FILE_SIZE) { "单文件超过 FAT32 限制" }
            val copied = UsbFileInputStream(source).use { input ->
                UsbFileOutputStream(destination).use { output ->
                    UsbTransfer.copy(input, output, FAT32_MAX_FILE_SIZE, source.length)
                }
            }
            // The byte count returned by the transfer must equal the source length.
            check(copied == source.length) { "" }
        }
    }

    // 拒绝空白名、"."、".."、控制字符以及 FAT 文件系统不允许的字符
    private fun isValidEntryName(name: String): Boolean =
        name.isNotBlank() && name !in listOf(".", "..") && name.all {
            it >= ' ' && it.code !in setOf('\\'.code, '/'.code, ':'.code, '*'.code, '?'.code, '"'.code, '<'.code, '>'.code, '|'.code)
        }
}
