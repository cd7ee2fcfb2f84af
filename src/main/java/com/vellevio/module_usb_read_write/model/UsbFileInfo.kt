package com.vellevio.module_usb_read_write.model

import java.util.Locale

/**
 * 一个文件或文件夹的信息。[path] 是 U 盘内的绝对路径（如 "/Music/a.mp3"），
 * 或系统方式打开时的文档 URI（content://）；size 为 -1 表示大小未知。
 */
data class UsbFileInfo(
    val name: String,
    val path: String,
    val size: Long,
    val lastModified: Long,
    val isDirectory: Boolean,
    val displayPath: String = path,
) {
    /** 可读的大小，如 "512 B"、"1.5 KB"、"1.2 MB"。 */
    val readableSize: String
        get() = when {
            size < 0 -> "未知大小"
            size < 1024 -> "$size B"
            size < 1024L * 1024 -> String.format(Locale.ROOT, "%.1f KB", size / 1024.0)
            size < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.1f MB", size / (1024.0 * 1024))
            else -> String.format(Locale.ROOT, "%.2f GB", size / (1024.0 * 1024 * 1024))
        }
}
