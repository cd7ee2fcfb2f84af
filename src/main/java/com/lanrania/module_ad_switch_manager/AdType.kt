package com.lanrania.module_ad_switch_manager

import androidx.annotation.IntDef

/**
 * 广告平台：0、1 为穿山甲（走 AdShowUtils），2 为未接入的其他平台
 */
@IntDef(0, 1, 2)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class AdType
