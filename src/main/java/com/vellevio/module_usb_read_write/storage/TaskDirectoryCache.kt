/*
 * Resolves or creates nested directories beneath a root entry and caches what it finds, through
 * the supplied list and create functions. directory walks each path segment, remembering every
 * resolved path prefix. It reuses an existing child directory whose name matches
 * case-insensitively, or else creates one through createUnique. Child listings are fetched lazily,
 * once per parent id, and every entry this cache creates is added to them.
 */
package com.vellevio.module_usb_read_write.storage

import java.io.IOException

internal class TaskDirectoryCache(
    val root: Entry,
    private val list: suspend (Entry) -> List<Entry>,
    private val create: suspend (parent: Entry, name: String, directory: Boolean) -> Entry,
) {

    data class Entry(
        val id: String,
        val name: String,
        val directory: Boolean,
    )

    /**
     * Returns a cache with empty maps rooted at the given directory, so nothing already resolved
     * carries over. Only the list and create functions are shared.
     */
    fun scopedTo(directory: Entry): TaskDirectoryCache = TaskDirectoryCache(directory, list, create)

    private val children = LinkedHashMap<String, Children>()
    private val directories = mutableMapOf(emptyList<String>() to root)

    // Directories created by this cache are never reused when matching by name.
    private val createdDirectoryIds = linkedSetOf<String>()

    /**
     * Reports the names actually used for each path prefix. For example, if "a" was resolved to an
     * existing "A", then ["a","b"] yields ["A","b"] until "b" itself is resolved.
     */
    fun appliedPath(segments: List<String>): List<String> = segments.mapIndexed { index, requested ->
        directories[segments.take(index + 1)]?.name ?: requested
    }

    private suspend fun children(parent: Entry): Children =
        children[parent.id] ?: Children(list(parent)).also { children[parent.id] = it }

    suspend fun directory(segments: List<String>): Entry {
        var parent = root
        segments.indices.forEach { index ->
            val key = segments.take(index + 1)
            // Once a prefix is resolved, later calls reuse it without listing again.
            directories[key]?.let { parent = it; return@forEach }
            val requested = segments[index]
            // When two children differ only in case, the one later in list order is the one
            // matched.
            val reusable = children(parent).byName[requested.lowercase()]
                ?.takeIf { it.directory && it.id !in createdDirectoryIds }
            parent = reusable ?: createUnique(parent, requested, true)
            directories[key] = parent
        }
        return parent
    }

    suspend fun createUnique(parent: Entry, requestedName: String, directory: Boolean): Entry {
        val children = children(parent)
        val name = children.names.available(requestedName)
        val created = create(parent, name, directory)
        // The provider must return a new entry; anything already known would be overwritten.
        if (created.id == parent.id || created.id in children.byId) {
            throw IOException("目录提供方返回已有文件，已停止写入以保护原文件")
        }
        // A file returned for a directory request, or the reverse, is rejected before it enters
        // the cache.
        if (created.directory != directory) throw IOException("目录提供方返回了不匹配的文件类型")
        children.add(created)
        if (directory) createdDirectoryIds += created.id
        return created
    }

    private class Children(entries: List<Entry>) {
        val byId = entries.associateBy(Entry::id).toMutableMap()
        val byName = entries.associateBy { it.name.lowercase() }.toMutableMap()
        val names = NameReservations(entries.map(Entry::name))

        /**
         * All three views are updated together, so later createUnique calls avoid this name.
         */
        fun add(entry: Entry) {
            byId[entry.id] = entry
            byName[entry.name.lowercase()] = entry
            names.add(entry.name)
        }
    }
}
