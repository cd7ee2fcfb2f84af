package com.lanrania.permission.data

/** One permission request as the dialogs show it: [permissions] are asked for together. */
data class PermissionInfo(
    val name: String,
    val description: String,
    val iconRes: Int,
    val permissions: List<String>,
    val requestTip: String = "",
)
