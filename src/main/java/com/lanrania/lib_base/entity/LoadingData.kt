package com.lanrania.lib_base.entity

/** A loading-dialog request: [status] 1001 shows it with [loadingTips], any other status hides it. */
data class LoadingData(val status: Int, val loadingTips: String = "")
