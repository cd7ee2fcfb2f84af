/*
 * Keeps a lowercased set of taken names and, for a taken name, tries numbered candidates until one
 * is free.
 */
package com.vellevio.module_usb_read_write.storage

import java.io.IOException

/** Tracks case-insensitively taken names and hands out free variants like "name (1).ext". */
internal class NameReservations(names: Iterable<String> = emptyList()) {
    private val occupied = names.mapTo(hashSetOf()) { it.lowercase() }
    /**
     * Per lowercased requested name, the last suffix handed out, so later searches start there
     * instead of at 1.
     */
    private val nextSuffix = HashMap<String, Int>()

    fun add(name: String) {
        occupied += name.lowercase()
    }

    fun available(name: String): String {
        val key = name.lowercase()
        if (key !in occupied) return name
        // dot > 0 keeps names like ".hidden" whole, so "a.txt" gives "a (1).txt" but ".hidden"
        // gives ".hidden (1)".
        val dot = name.lastIndexOf('.')
        val stem = if (dot > 0) name.substring(0, dot) else name
        val extension = if (dot > 0) name.substring(dot) else ""
        val start = nextSuffix[key] ?: 1
        for (suffix in start..10_000) {
            val candidate = "$stem ($suffix)$extension"
            if (candidate.lowercase() !in occupied) {
                nextSuffix[key] = suffix
                return candidate
            }
        }
        throw IOException("同名文件过多，请更换目标名称")
    }

    /**
     * available alone does not occupy the result, so two calls can return the same name; reserve
     * also adds it.
     */
    fun reserve(name: String): String = available(name).also { add(it) }
}
