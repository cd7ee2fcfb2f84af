package com.vellevio.module_usb_read_write.prefs

import android.content.Context
import android.content.Intent
import android.net.Uri

/** 导出到手机时的默认保存目录（系统目录选择器授权的树 URI）。 */
object UsbSaveLocationPreferences {
    private const val FILE = "usb_save_location"
    private const val KEY_TREE = "save_tree_uri"

    fun getSaveTreeUri(context: Context): Uri? =
        prefs(context).getString(KEY_TREE, null)?.let(Uri::parse)

    /** 记住 [uri] 并保留其读写授权；传 null 清除默认目录并释放旧授权。 */
    fun setSaveTreeUri(context: Context, uri: Uri?) {
        val resolver = context.contentResolver
        val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        getSaveTreeUri(context)?.takeIf { it != uri }?.let { old ->
            runCatching { resolver.releasePersistableUriPermission(old, flags) }
        }
        uri?.let { runCatching { resolver.takePersistableUriPermission(it, flags) } }
        prefs(context).edit().putString(KEY_TREE, uri?.toString()).apply()
    }

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
