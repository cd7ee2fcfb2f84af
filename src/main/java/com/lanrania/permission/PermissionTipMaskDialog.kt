/*
 * Displays the permission's requestTip, or its description when the tip is empty, in a full-width,
 * content-high band pinned to the top of the window.
 */
package com.lanrania.permission

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.lanrania.permission.data.PermissionInfo
import com.lanrania.permission.data.showPermission

/** A band at the top of the screen that tells what the permission is for while the system prompt is up. */
class PermissionTipMaskDialog(context: Context, info: PermissionInfo) : Dialog(context) {

    init {
        setContentView(R.layout.perm_dialog_tip_mask)
        showPermission(info.iconRes, info.name, info.requestTip.ifEmpty { info.description })
        // Back press and outside taps cannot close it, so it stays until code dismisses it.
        setCancelable(false)
        window?.setGravity(Gravity.TOP)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
