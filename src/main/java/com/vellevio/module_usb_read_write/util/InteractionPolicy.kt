/*
 * Checks a proposed entry name against naming rules and existing names, returning an error message
 * or null, and turns batch progress into a percentage.
 */
package com.vellevio.module_usb_read_write.util

object InteractionPolicy {
    fun nameError(name: String, existingNames: List<String>, original: String? = null): String? = when {
        name.isBlank() -> "名称不能为空"
        name == "." || name == ".." -> "不能使用 . 或 .. 作为名称"
        name.length > 255 -> "名称不能超过 255 个字符"
        name.any { it < ' ' || it in "\\/:*?\"<>|" } -> "名称不能包含 \\ / : * ? \" < > | 或控制字符"
        name.endsWith('.') || name.endsWith(' ') -> "名称不能以句点或空格结尾"
        // Skipping original lets an entry be renamed to itself or to a case variant of its name.
        existingNames.any { it != original && it.equals(name, ignoreCase = true) } -> "同名文件或文件夹已存在，请换一个名称"
        else -> null
    }

    fun batchPercent(completed: Int, total: Int, written: Long, bytes: Long): Int {
        if (total <= 0) return 0
        val current = if (bytes > 0) (written.toDouble() / bytes).coerceIn(0.0, 1.0) else 0.0
        // E.g. 1 of 4 done and the current item half written: (1+0.5)/4*100 = 37; the result is
        // capped at 99.
        return ((completed + current) / total * 100.0).toInt().coerceIn(0, 99)
    }
}
