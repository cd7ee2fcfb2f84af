/*
 * Bundles an error code with a user-facing message, an optional suggestion and an optional cause.
 * The companion offers one factory per code, each with fixed Chinese texts. Factories that take a
 * cause, a path or sizes build the message from those values; the rest build values with fixed
 * content.
 */
package com.vellevio.module_usb_read_write.model

/**
 * USB 操作错误，附带处理建议
 */
data class UsbError(
    val code: UsbErrorCode,
    val message: String,
    val suggestion: String = "",
    val cause: Throwable? = null
) {
    companion object {
        fun permissionDenied() = UsbError(
            UsbErrorCode.PERMISSION_DENIED,
            "USB 访问权限被拒绝",
            "请重新插拔 U 盘并在弹窗中点击「允许」"
        )

        fun deviceDisconnected() = UsbError(
            UsbErrorCode.DEVICE_DISCONNECTED,
            "U 盘已断开连接",
            "请重新插入 U 盘"
        )

        fun readOnly() = UsbError(
            UsbErrorCode.READ_ONLY,
            "U 盘处于只读状态",
            "请检查 U 盘是否有写保护开关"
        )

        fun noSpace() = UsbError(
            UsbErrorCode.NO_SPACE,
            "U 盘空间不足",
            "请清理 U 盘后重试"
        )

        /**
         * The cause's message goes into the text, with a fixed placeholder when the cause or its
         * message is null; the cause itself is kept as well.
         */
        fun io(cause: Throwable? = null) = UsbError(
            UsbErrorCode.IO_ERROR,
            "读写发生 IO 错误：${cause?.message ?: "未知"}",
            "请重试，若持续报错请检查 U 盘是否损坏",
            cause
        )

        fun unsupportedFs() = UsbError(
            UsbErrorCode.UNSUPPORTED_FS,
            "不支持的文件系统格式",
            "当前私有读写模式支持 FAT32。exFAT/NTFS 或大文件 U 盘请尝试「系统方式打开U盘」，兼容性取决于手机"
        )

        /**
         * Only formats the two sizes into the message; deciding that size exceeds maxSize is left
         * to the caller.
         */
        fun fileTooLarge(size: Long, maxSize: Long) = UsbError(
            UsbErrorCode.FILE_TOO_LARGE,
            "文件过大：$size 字节，超过 FAT32 单文件上限 $maxSize 字节",
            "FAT32 单个文件最大约 4GB，请改用小于 4GB 的文件，或在支持 exFAT/NTFS 的环境中处理"
        )

        fun notFound(path: String) = UsbError(
            UsbErrorCode.NOT_FOUND,
            "文件或目录不存在：$path",
            "请确认路径是否正确"
        )

        fun alreadyExists(path: String) = UsbError(
            UsbErrorCode.ALREADY_EXISTS,
            "文件已存在：$path",
            "请使用覆盖策略或换一个文件名"
        )

        /**
         * The only factory that leaves suggestion at its empty default.
         */
        fun cancelled() = UsbError(
            UsbErrorCode.CANCELLED,
            "操作已取消"
        )

        fun notInitialized() = UsbError(
            UsbErrorCode.NOT_INITIALIZED,
            "UsbDriveManager 未初始化",
            "请先调用 UsbDriveManager.init(context)"
        )

        fun unknown(cause: Throwable? = null) = UsbError(
            UsbErrorCode.UNKNOWN,
            "未知错误：${cause?.message ?: "无详细信息"}",
            "请重试",
            cause
        )
    }
}
