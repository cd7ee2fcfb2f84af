package com.vellevio.module_usb_read_write.core

import java.io.IOException

/** 读写过程中发现的 payload 超过调用方指定的防护上限。 */
internal class UsbTransferLimitException(
    val attemptedBytes: Long,
    val maxBytes: Long
) : IOException("文件超过允许大小")
