package com.lanrania.lib_base.utils

import android.os.Build

object BrandUtil {

    fun isVivo(): Boolean = isBrand("vivo")

    fun isOppo(): Boolean = isBrand("oppo")

    private fun isBrand(name: String): Boolean =
        Build.BRAND.equals(name, true) || Build.MANUFACTURER.equals(name, true)
}
