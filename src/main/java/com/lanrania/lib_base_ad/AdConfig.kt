package com.lanrania.lib_base_ad

/**
 * 广告SDK初始化参数配置：应用id、各广告位id（开屏id可用逗号分隔多个）、尺寸（dp）与展示间隔（秒）
 */
class AdConfig {
    var adAppId: String? = null
    var splashId: String = ""
    var interactionId: String? = null
    var bannerId: String? = null
    var rewardVideoId: String? = null
    var fullScreenVideoId: String? = null
    var informationFlowId: String? = null
    var csjUseMediation = false
    var flowAdDpWidth = 0
    var flowAdDpHeight = 0
    var bannerDpWidth = 0
    var bannerDpHeight = 0
    var intervalTime = 180
    var interactionOrientation = AdOrientation.VERTICAL
    var rewardOrientation = AdOrientation.VERTICAL

    /** true：限制个性化广告；null：使用SDK默认值 */
    var personalizedAdStatus: Boolean? = null
}

/** 广告方向，num 为SDK的取值 */
enum class AdOrientation(val num: Int) {
    VERTICAL(1),
    HORIZONTAL(2)
}
