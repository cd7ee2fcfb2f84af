/*
 * Property names are the reply's JSON keys exactly as they stand, so renaming one stops it from
 * being filled.
 */
package com.lanrania.lib_base.entity

/** Reply of the function switch and ad config calls. */
data class AdConfigEntity(
    val is_show_al: Boolean,
    val is_show_wx: Boolean,
    /** WeChat app id */
    val task_key: String,
    /** 0 leaves audit mode */
    val switchstate: Int,
    /** 1 turns payment on */
    val payment_switch: Int,
    val ad_config: AdConfig,
    val ad_space: List<AdSpace>?
) {
    /**
     * The slot ids. In MOCK_CONFIG_DATA, open_screen holds two ids separated by a comma.
     */
    data class AdConfig(
        val ad_app_id: String,
        val open_screen: String,
        val new_insert_half_screen: String,
        val banner: String,
        val incentive_video: String,
        val new_insert_full_screen: String,
        val information: String,
        val ad_channel: Int
    )

    /**
     * space_switch and time_interval apply to the slot whose AdConfig key equals space_name.
     */
    data class AdSpace(val space_name: String, val space_switch: Int, val time_interval: Int)
}
