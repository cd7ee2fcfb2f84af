/*
 * Returns name unchanged if no existing name matches it ignoring case; otherwise returns the first
 * free "base (n)ext" for n up to 10,000, and throws if none is free.
 */
package com.vellevio.module_usb_read_write.util

object UniqueNames {
    fun available(name: String, existing: Set<String>): String {
        val occupied = existing.mapTo(hashSetOf()) { it.lowercase() }
        if (name.lowercase() !in occupied) return name
        // A dot at index 0 is not an extension: "report.pdf" becomes "report (1).pdf", but
        // ".profile" becomes ".profile (1)".
        val dot = name.lastIndexOf('.').takeIf { it > 0 }
        val base = dot?.let { name.substring(0, it) } ?: name
        val extension = dot?.let { name.substring(it) }.orEmpty()
        return (1..10_000).firstNotNullOfOrNull { index ->
            "$base ($index)$extension".takeIf { it.lowercase() !in occupied }
        } ?: error("同名文件过多，请更换目标名称")
    }
}
