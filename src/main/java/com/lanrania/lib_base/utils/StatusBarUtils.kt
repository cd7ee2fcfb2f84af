/*
 * Colours an activity's status bar and switches both system bars between dark and light icons. It
 * also reads the status bar height from the platform's dimension resource. All three setters go
 * through configureStatusBar, and setStatusBar behaves exactly like the dark-icon variant.
 */
package com.lanrania.lib_base.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.view.WindowCompat

object StatusBarUtils {
    fun setDarkStatusBar(activity: Activity,colorHex: String?) {
        configureStatusBar(activity,colorHex, darkIcons = true)
    }

    fun setStatusBar(activity: Activity,colorHex: String?) {
        setDarkStatusBar(activity,colorHex)
    }

    fun setLightStatusBar(activity: Activity,colorHex: String?) {
        // Only this variant swallows exceptions from configureStatusBar.
        runCatching {
            configureStatusBar(activity,colorHex, darkIcons = false)
        }
    }

    private fun configureStatusBar(activity: Activity, colorHex: String?, darkIcons: Boolean) {
        val window = activity.window

        // A null hex falls back to transparent. An unparsable string such as "#12" throws, and
        // getOrDefault turns that into 0, which is also fully transparent.
        val color = runCatching {
            Color.parseColor(colorHex ?: "#00000000")
        }.getOrDefault(0)

        // On API 35 and up the status bar is forced transparent and colorHex is ignored.
        window.statusBarColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) Color.TRANSPARENT else color

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.navigationBarColor = Color.TRANSPARENT
        }
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // A light appearance draws dark icons, so darkIcons = true is passed through as is.
            isAppearanceLightStatusBars = darkIcons
            isAppearanceLightNavigationBars = darkIcons
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        return runCatching {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // A missing resource id yields 0, and so does any exception, through getOrDefault.
            if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }.getOrDefault(0)
    }
}
