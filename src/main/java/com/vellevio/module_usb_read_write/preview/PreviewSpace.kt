package com.vellevio.module_usb_read_write.preview

/** 预览缓存的空间估算：要写入的字节数，加上复制时始终留给手机的 16 MiB。 */
object PreviewSpace {
    const val RESERVE = 16L * 1024 * 1024

    /** [size] 未知（小于 0）时按 [limit] 计，否则取两者中较小的一个。 */
    fun required(size: Long, limit: Long): Long =
        (if (size < 0) limit else minOf(size, limit)) + RESERVE
}
