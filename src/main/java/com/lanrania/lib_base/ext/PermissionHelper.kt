/*
 * Gathers runtime-permission helpers around three paths: a check-and-request that asks a Fragment
 * or Activity for only the still-denied permissions, an extension that goes through PermissionX,
 * and a dialog that sends the user to system settings. The extension keeps a 24-hour cooldown per
 * request. It stores the time in MMKV under the first permission's name. Outside the cooldown it
 * records the time and shows the system prompt. Inside the cooldown, while anything is still
 * denied, it shows the settings dialog and reports the current split. Storage permissions are
 * picked by SDK level.
 */
package com.lanrania.lib_base.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.dialog.DefaultDialog
import com.lanrania.lib_base.mmkv.MMKVUtils

import kotlin.jvm.JvmStatic

object PermissionHelper {

    /**
     * A new list is built on each access, so callers may change the returned list without
     * affecting later reads.
     */
    @JvmStatic
    val storagePermissions: MutableList<String>
        /** 获取当前 SDK 的存储权限列表 */
        get() = when {
            // Android 13 and up split storage into media-type permissions, Q (API 29) and below
            // still include the write permission, and the levels between ask only for read.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> mutableListOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO
            )
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q -> mutableListOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            else -> mutableListOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

    @JvmStatic
    val storagePermissionArray: Array<String>
        /** 获取存储权限的 Array 形式 */
        get() = storagePermissions.toTypedArray()

    /** 检查权限并申请传入的权限数组 */
    @JvmStatic
    fun checkAndRequest(obj: Any, permissions: Array<String>, requestCode: Int): Boolean {
        // Nothing to ask counts as granted.
        if (permissions.isEmpty()) return true

        val isFragment = obj is Fragment
        // Any other type, such as an Application context, is rejected here and not later inside
        // the request.
        if (!isFragment && obj !is Activity) throw IllegalArgumentException("obj 必须是 Fragment 或 Activity")

        // A Fragment with no context returns false without asking anything.
        val context = if (isFragment) {
            (obj as Fragment).context ?: return false
        } else {
            obj as Context
        }

        // Only the missing permissions go to the system; with READ granted and WRITE denied, only
        // WRITE is requested.
        val deniedList = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (deniedList.isEmpty()) return true

        if (isFragment) {
            (obj as Fragment).requestPermissions(deniedList.toTypedArray(), requestCode)
        } else if (obj is Activity) {
            obj.requestPermissions(deniedList.toTypedArray(), requestCode)
        }
        // False means a request is now pending; its outcome arrives in the caller's
        // onRequestPermissionsResult with this requestCode.
        return false
    }

    /** 检查并申请存储权限 */
    @JvmStatic
    fun checkAndRequestStorage(activity: Activity, requestCode: Int): Boolean {
        return checkAndRequest(activity, storagePermissionArray, requestCode)
    }

    /** 判断指定权限数组是否全部已授予 */
    @JvmStatic
    fun allGranted(activity: Activity, permissions: Array<String>): Boolean {
        // An empty array yields true.
        return permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * 扩展函数：让任何 FragmentActivity 都能直接调用。
     */
    @JvmStatic
    fun FragmentActivity.requestPermission(permissions: Array<String>, callback: RequestCallback?) {
        if (permissions.isEmpty()) {
            callback?.onResult(true, arrayListOf(), arrayListOf())
            return
        }

        // The cooldown is keyed on the first permission only, so two arrays starting with the same
        // permission share one timestamp.
        if (!allGranted(this, permissions) && !canRequestAgain(permissions[0])) {
            // No system prompt on this path: the callback is told at once which are granted.
            showGoSettingsDialog(this, permissions.toList())
            // Each permission is checked alone, so the granted and denied lists show the state at
            // this moment.
            val (granted, denied) = permissions.partition { allGranted(this, arrayOf(it)) }
            callback?.onResult(false, granted, denied)
            return
        }

        // Saved before asking, so a second call within 24 hours, with anything still denied, goes
        // straight to the settings dialog.
        MMKVUtils.save(permissions[0], System.currentTimeMillis())

        PermissionX.init(this)
            .permissions(permissions.toList())
            .onForwardToSettings { scope, deniedList ->
                if (hasAlwaysDenied(this, permissions)) {
                    // Shown only when some permission is denied and no longer offers a rationale;
                    // otherwise this callback does nothing.
                    showGoSettingsDialog(this, permissions.toList())
                }
            }
            .request { allGranted, grantedList, deniedList ->
                LogUtils.d("权限申请结果：allGranted=$allGranted")
                callback?.onResult(allGranted, grantedList, deniedList)
            }
    }

    /** 弹出提示框，引导用户去系统设置手动开启权限 */
    private fun showGoSettingsDialog(context: Context, permissions: List<String>) {
        val dialog = DefaultDialog(
            context, permissions,
            "权限已被拒绝，需要您手动前往设置开启后才能正常使用",
            "去设置", "取消", -1, -1
        )
        dialog.show()
        // negativeButton is nullable and guarded; positiveButton is used directly.
        dialog.negativeButton?.setOnClickListener { dialog.dismiss() }
        dialog.positiveButton.setOnClickListener {
            dialog.dismiss()
            // Opens this app's details page in system Settings, with the package name taken from
            // AppUtils.
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                    Uri.fromParts("package", AppUtils.getAppPackageName(), null)
                )
            )
        }
    }

    /** 判断权限中是否存在用户已勾选"不再询问"的情况 */
    private fun hasAlwaysDenied(activity: FragmentActivity, permissions: Array<String>): Boolean {
        // A permission counts as always denied when it is not granted and the system no longer
        // offers a rationale for it.
        return permissions.any { p ->
            ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)
        }
    }

    /**
     * 冷却时间：24小时（单位毫秒）
     * 距上次申请未超过 24 小时时返回 false，此时再次申请直接提示去设置，不调用系统弹窗。
     *
     * @param key 记录上次申请时间所用的键
     */
    fun canRequestAgain(key: String): Boolean {
        // With no saved time the default is 0, so elapsed equals the current time and the first
        // request passes.
        val lastRequestTime = MMKVUtils.get(key, 0L)
        val now = System.currentTimeMillis()
        val elapsed = now - lastRequestTime
        val coolDown = 24 * 60 * 60 * 1000L
        LogUtils.d("权限冷却检查 key=$key，距上次申请 ${elapsed}ms，冷却期 ${coolDown}ms，可申请=${elapsed > coolDown}")
        // A request saved 23 hours ago gives 82,800,000 ms, which is under 86,400,000, so the
        // result is false; exactly 24 hours is also false because the test is strict.
        return elapsed > coolDown
    }
}
