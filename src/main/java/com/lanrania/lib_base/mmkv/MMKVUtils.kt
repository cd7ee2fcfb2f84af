/*
 * Key-value helpers over MMKV. Both calls fetch the default instance each time and throw
 * IllegalArgumentException for any type other than the four.
 */
package com.lanrania.lib_base.mmkv

import com.tencent.mmkv.MMKV

/**
 * Reads and writes the default MMKV instance; the type of the default (or of the value) picks the
 * stored type: Boolean, Int, Long or String.
 */
object MMKVUtils {

    private val kv: MMKV get() = MMKV.defaultMMKV()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        // Example: get(key, 0) decodes an Int and get(key, 0L) a Long, so a key must be read with
        // the same type it was saved with.
        return when (default) {
            is Boolean -> kv.decodeBool(key, default)
            is Int -> kv.decodeInt(key, default)
            is Long -> kv.decodeLong(key, default)
            is String -> kv.decodeString(key, default)
            else -> throw IllegalArgumentException("MMKVUtils 不支持的类型: $default")
        } as T
    }

    fun save(key: String, value: Any) {
        when (value) {
            is Boolean -> kv.encode(key, value)
            is Int -> kv.encode(key, value)
            is Long -> kv.encode(key, value)
            is String -> kv.encode(key, value)
            else -> throw IllegalArgumentException("MMKVUtils 不支持的类型: $value")
        }
    }

    fun put(key: String, value: Any) = save(key, value)
}
