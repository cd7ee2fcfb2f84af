/*
 * An access-ordered LRU map bounded by both summed weight and entry count, with every method
 * synchronized on the instance. put first removes any old entry for the key and its weight, then
 * evicts the eldest entries until both limits hold; negative weights count as zero.
 */
package com.vellevio.module_usb_read_write.core

internal class WeightedLruCache<K : Any, V>(
    private val maxWeight: Int,
    private val maxEntries: Int = 128,
    private val weightOf: (V) -> Int
) {
    private val values = LinkedHashMap<K, V>(16, 0.75f, true)
    private var weight = 0L

    @Synchronized
    fun get(key: K): V? = values[key]

    @Synchronized
    fun put(key: K, value: V) {
        val valueWeight = weightOf(value).coerceAtLeast(0)
        values.remove(key)?.let { weight -= weightOf(it).coerceAtLeast(0).toLong() }
        // A value heavier than maxWeight on its own is not stored, and the old entry for the key
        // stays removed.
        if (valueWeight > maxWeight || maxEntries <= 0) return
        values[key] = value
        weight += valueWeight
        val iterator = values.entries.iterator()
        while ((weight > maxWeight || values.size > maxEntries) && iterator.hasNext()) {
            val eldest = iterator.next()
            weight -= weightOf(eldest.value).coerceAtLeast(0).toLong()
            iterator.remove()
        }
    }

    @Synchronized
    fun clear() {
        values.clear(); weight = 0
    }

    @Synchronized
    internal fun size(): Int = values.size
}
