/*
 * Pairs each main-screen tab label with a selected and an unselected drawable; the companion list
 * is the whole fixed tab set, so adding a tab takes both drawables and a new entry there.
 */
package com.lanrania.module_host.entity

import androidx.annotation.DrawableRes
import com.lanrania.module_host.R

/**
 * One tab of the main screen: its name and its icons when selected and not.
 */
data class TabInfoEntity(val name: String, @DrawableRes val selIcon: Int, @DrawableRes val unSelIcon: Int) {
    companion object {
        /** In the order of MainActivity's pages: Home, Mine. */
        val data = listOf(
            TabInfoEntity("首页", R.mipmap.usbdisktool_host_tab_0_on, R.mipmap.usbdisktool_host_tab_0_off),
            TabInfoEntity("我的", R.mipmap.usbdisktool_host_tab_1_on, R.mipmap.usbdisktool_host_tab_1_off),
        )
    }
}
