package com.vellevio.module_usb_read_write.model

/**
 * 错误码
 */
enum class UsbErrorCode {
    /**
     * Every code has exactly one factory in UsbError's companion. Add one there when adding a
     * code.
     */
    PERMISSION_DENIED,  // 权限不足
    DEVICE_DISCONNECTED,// U盘已断开
    READ_ONLY,          // 只读保护
    NO_SPACE,           // 空间不足
    IO_ERROR,           // 磁盘IO错误
    UNSUPPORTED_FS,     // 不支持的文件系统
    FILE_TOO_LARGE,     // 文件超过当前私有读写模式允许的大小
    NOT_FOUND,          // 文件/目录不存在
    ALREADY_EXISTS,     // 文件已存在
    CANCELLED,          // 操作取消
    NOT_INITIALIZED,    // 未初始化
    UNKNOWN             // 未知错误
}
