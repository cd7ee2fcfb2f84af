package com.lanrania.lib_base.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's own keys, read from the manifest's meta-data (BUGLY_KEY, UM_KEY, ALI_AUTH_KEY, COMPANY_NAME).
 * A key the manifest does not give keeps the "xxxx" value that marks it as unset.
 */
object AppConstantUtils {

    var buglyKey: String = "xxxx"
        private set
    var umKey: String = "xxxx"
        private set
    private var aliAuthKey: String = "xxxx"
    private var companyName: String = ""

    fun init(context: Context) {
        val meta = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: return
        buglyKey = meta.getString("BUGLY_KEY", buglyKey)
        umKey = meta.getString("UM_KEY", umKey)
        aliAuthKey = meta.getString("ALI_AUTH_KEY", aliAuthKey)
        companyName = meta.getString("COMPANY_NAME", companyName)
    }

    fun getCompanyName(): String = companyName

    fun getAliAuthKey(): String = aliAuthKey

    /** The app's skin: dark pages (#151515), as the main screen colours its Mine tab. */
    fun isDark(): Boolean = true
}
