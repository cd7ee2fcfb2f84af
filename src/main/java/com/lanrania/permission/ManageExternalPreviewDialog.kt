/*
 * Fills PermissionX's rationale dialog from one PermissionInfo: the shared confirm layout supplies
 * the two buttons that PermissionX attaches to going on and declining, and the info's whole
 * permission list is what it then requests.
 */
package com.lanrania.permission

import android.content.Context
import android.view.View
import com.lanrania.permission.data.PermissionInfo
import com.lanrania.permission.data.showPermission
import com.permissionx.guolindev.dialog.RationaleDialog

/** The reason PermissionX shows before sending the user to the all-files access page. */
class ManageExternalPreviewDialog(context: Context, private val info: PermissionInfo) : RationaleDialog(context) {

    init {
        setContentView(R.layout.perm_dialog_confirm)
        showPermission(info.iconRes, info.name, info.description)
    }

    /**
     * Each getter's !! throws if the layout lacks that button id.
     */
    override fun getPositiveButton(): View = findViewById<View>(R.id.btnPermConfirm)!!

    override fun getNegativeButton(): View = findViewById<View>(R.id.btnPermCancel)!!

    override fun getPermissionsToRequest(): List<String> = info.permissions
}
