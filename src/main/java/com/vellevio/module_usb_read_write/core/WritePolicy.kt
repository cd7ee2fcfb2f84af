package com.vellevio.module_usb_read_write.core

/** 目标位置已有同名文件时的处理方式。 */
enum class WritePolicy {
    /** 跳过，返回“文件已存在”错误 */
    SKIP_IF_EXISTS,

    /** 先写入暂存文件，成功后安全替换旧文件 */
    OVERWRITE,
}
