/*
 * Shows the shared confirm layout with no icon, a fixed title, the caller's description plus a
 * settings hint, and a relabelled confirm button. A confirm tap dismisses first and then runs the
 * listener, while cancel only dismisses.
 */
package com.lanrania.permission

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.lanrania.permission.data.showPermission

/** Shown while a denied request cools down: it leads to the app's settings page. */
class PermissionAfterDialog(context: Context, description: String) : Dialog(context) {

    /**
     * Null until setConfirmListener is called; a confirm tap before then only closes the dialog.
     */
    private var confirmListener: (() -> Unit)? = null

    init {
        setContentView(R.layout.perm_dialog_confirm)
        showPermission(0, "权限未开启", "$description\n请前往设置页开启该权限。")
        findViewById<TextView>(R.id.btnPermConfirm)!!.apply {
            text = "去设置"
            setOnClickListener {
                dismiss()
                confirmListener?.invoke()
            }
        }
        findViewById<TextView>(R.id.btnPermCancel)!!.setOnClickListener { dismiss() }
    }

    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }
}
