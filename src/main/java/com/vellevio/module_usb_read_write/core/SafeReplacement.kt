/*
 * Replaces an item by renaming the old one to a backup name and then the staged one to the
 * original name. If the second rename fails, the old item is renamed back. A failed delete of the
 * backup is passed to backupLeft.
 */
package com.vellevio.module_usb_read_write.core

object SafeReplacement {
    fun <T> install(
        old: T,
        staged: T,
        originalName: String,
        backupName: String,
        rename: (T, String) -> Unit,
        delete: (T) -> Unit,
        backupLeft: (Exception) -> Unit = {},
    ) {
        rename(old, backupName)
        try {
            rename(staged, originalName)
        } catch (exception: Exception) {
            try {
                rename(old, originalName)
            } catch (rollback: Exception) {
                exception.addSuppressed(rollback)
            }
            throw exception
        }
        try {
            delete(old)
        } catch (exception: Exception) {
            backupLeft(exception)
        }
    }
}
