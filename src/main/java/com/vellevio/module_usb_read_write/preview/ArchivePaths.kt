package com.vellevio.module_usb_read_write.preview

/** 压缩包条目名的路径规则：解压和浏览都只在目标目录之内。 */
object ArchivePaths {
    /**
     * 把条目名拆成路径段：`\` 视同 `/`，去掉空段和 `.`；目录自身（如 "a/"）也给出它的段，
     * 没有段的条目（如 "/"）返回空列表，由调用方跳过。`..`、盘符前缀（"C:"）会越出目标目录，直接拒绝。
     */
    fun segments(name: String): List<String> {
        val segments = name.replace('\\', '/').split('/').filter { it.isNotEmpty() && it != "." }
        require(segments.none { it == ".." } && segments.firstOrNull()?.matches(Regex("[A-Za-z]:")) != true) {
            "压缩包含有越出目标目录的路径：$name"
        }
        return segments
    }
}
