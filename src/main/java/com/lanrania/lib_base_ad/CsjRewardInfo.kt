package com.lanrania.lib_base_ad

/**
 * 激励视频的奖励信息，mediaExtra 按聚合平台传入额外参数
 */
class CsjRewardInfo(
    val rewardName: String,
    val rewardAmount: Int,
    val mediaExtra: Map<MediaPlatform, Any?> = emptyMap()
)

class MediaPlatform(val platformName: String)
