/*
 * Joins the five fields with NUL separators into one cache key.
 */
package com.vellevio.module_usb_read_write.share

internal fun exportCacheIdentity(
    process: String,
    generation: Long,
    path: String,
    size: Long,
    modified: Long
) = "$process\u0000$generation\u0000$path\u0000$size\u0000$modified"
