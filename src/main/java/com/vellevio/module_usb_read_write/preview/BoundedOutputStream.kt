package com.vellevio.module_usb_read_write.preview

import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

/** 转发写入，累计超过 [limit] 字节时抛出 [IOException]，超出的那次写入不落盘。 */
class BoundedOutputStream(out: OutputStream, private val limit: Long) : FilterOutputStream(out) {
    private var written = 0L

    override fun write(value: Int) = write(byteArrayOf(value.toByte()), 0, 1)

    override fun write(bytes: ByteArray, offset: Int, length: Int) {
        if (length > limit - written) throw IOException("文件超过大小限制（$limit 字节）")
        out.write(bytes, offset, length)
        written += length
    }
}
