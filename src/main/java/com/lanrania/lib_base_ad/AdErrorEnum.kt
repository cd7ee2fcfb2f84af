package com.lanrania.lib_base_ad

enum class AdErrorEnum {
    SUCCESS,
    AD_ERROR,
    AD_SWITCH_CLOSE,
    IS_VIP,
    INTERVAL_TIME_LIMIT
}
