/*
 * Lists the app's preset permission requests and builds the plain pre-request dialog.
 * showPermission is the shared filler that every dialog in this package calls after it sets a
 * layout holding ivPermIcon, tvPermTitle and tvPermMessage. showPreviewDialog reports only through
 * its dismiss listener, so onResult runs once whichever way the dialog closes.
 */
package com.lanrania.permission.data

import android.Manifest
import android.app.Dialog
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lanrania.permission.R

/** The known permission requests, and the preview shown before the system prompt. */
object PermissionConfig {

    /**
     * Built once, when the object is first used, so the photo entry's permission list is fixed for
     * the running API level. Arguments follow PermissionInfo's order: name, description, icon,
     * permissions and request tip.
     */
    val presetPermissions: List<PermissionInfo> = listOf(
        PermissionInfo(
            "相机权限",
            "为了支持拍照和视频录制功能，我们需要获取您的相机访问权限。如果拒绝，相关功能将无法使用。",
            R.drawable.perm_icon_camera,
            listOf(Manifest.permission.CAMERA),
            "相机权限：此功能需要相机权限支持，主要用于拍摄照片和录制视频。",
        ),
        PermissionInfo(
            "相册权限",
            "为了支持照片和视频编辑功能，我们需要访问您的相册。如果拒绝，相关功能将无法使用。",
            R.drawable.perm_icon_photoalbum,
            when {
                // Checked newest first: API 34 and up adds the partial-access permission to the
                // two media ones, API 33 asks for the two alone, and lower levels ask for the
                // single legacy read permission.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> listOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                )
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                )
                else -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            },
            "相册权限：此功能需要相册访问权限，用于照片和视频的编辑处理。",
        ),
        PermissionInfo(
            "存储权限",
            "为了支持文件保存功能，我们需要访问您的存储空间。如果拒绝，相关功能将无法使用。",
            R.drawable.perm_icon_store,
            listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            "存储权限：此功能需要存储空间访问权限，用于读取和管理媒体文件，包括照片、音乐和视频等。",
        ),
        PermissionInfo(
            "定位权限",
            "为了支持位置相关功能，我们需要获取您的位置信息。如果拒绝，相关功能将无法使用。",
            R.drawable.perm_icon_orientation,
            listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            "定位权限：此功能需要位置信息访问权限，用于获取您当前的地理位置。",
        ),
    )

    /** Shows [info]; [onResult] gets true once the user goes on, false when the preview is left. */
    fun showPreviewDialog(
        activity: FragmentActivity,
        info: PermissionInfo,
        canceledOnTouchOutside: Boolean,
        onResult: (Boolean) -> Unit
    ) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.perm_dialog_confirm)
        dialog.showPermission(info.iconRes, info.name, info.description)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        // Stays false unless confirm was tapped, so cancel, back press and, when allowed, an
        // outside touch all report false.
        var confirmed = false
        dialog.findViewById<TextView>(R.id.btnPermConfirm)!!.apply {
            text = "去授权"
            setOnClickListener {
                confirmed = true
                dialog.dismiss()
            }
        }
        dialog.findViewById<View>(R.id.btnPermCancel)!!.setOnClickListener { dialog.dismiss() }
        // The only call to onResult; it reads confirmed after any confirm tap has set it.
        dialog.setOnDismissListener { onResult(confirmed) }
        dialog.show()
    }
}

/** Fills the icon (hidden when 0), title and message views that the permission layouts share. */
internal fun Dialog.showPermission(iconRes: Int, title: String, message: String) {
    val icon = findViewById<ImageView>(R.id.ivPermIcon)!!
    // An iconRes of 0 hides the icon, and nothing here makes it visible again, so a reused dialog
    // keeps it hidden.
    if (iconRes == 0) icon.visibility = View.GONE else icon.setImageResource(iconRes)
    findViewById<TextView>(R.id.tvPermTitle)!!.text = title
    findViewById<TextView>(R.id.tvPermMessage)!!.text = message
}
