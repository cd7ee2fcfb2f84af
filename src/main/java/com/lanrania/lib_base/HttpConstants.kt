/*
 * Holds a fixed JSON reply that is parsed in place of the server's and fills every field
 * AdConfigEntity declares.
 */
package com.lanrania.lib_base

/**
 * MOCK_CONFIG_DATA carries the switches, the slot ids under ad_config, and one ad_space entry per
 * slot name, each with space_switch 1 and time_interval 30.
 */
object HttpConstants {
    /** The function switch reply used by a debug build instead of asking the server. */
    const val MOCK_CONFIG_DATA = """{"is_show_al":true,"is_show_wx":true,"task_key":"wx0000000000000000","switchstate":0,
"payment_switch":1,"ad_config":{"ad_app_id":"5000000","open_screen":"880000001,880000002",
"new_insert_half_screen":"880000003","banner":"880000004","incentive_video":"880000005",
"new_insert_full_screen":"880000006","information":"880000007","ad_channel":1},
"ad_space":[{"space_name":"open_screen","space_switch":1,"time_interval":30},
{"space_name":"information","space_switch":1,"time_interval":30},
{"space_name":"banner","space_switch":1,"time_interval":30},
{"space_name":"new_insert_full_screen","space_switch":1,"time_interval":30},
{"space_name":"new_insert_half_screen","space_switch":1,"time_interval":30},
{"space_name":"incentive_video","space_switch":1,"time_interval":30}]}"""
}
