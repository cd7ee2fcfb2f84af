/*
 * Wraps Android runtime permission requests in a flow that checks the merged manifest, skips work
 * when access is already held, and otherwise shows an explanatory preview dialog before
 * PermissionX raises the system prompt. Typed entry points for camera, gallery, video, storage and
 * location build a PermissionInfo with default texts and an SDK-specific permission list, then
 * funnel into requestWithPreview. Multi-permission entry points run one requestWithPreview per
 * PermissionInfo in sequence, each step starting only after the previous one grants. A denial
 * stores the current time under a key built from the tag and permission set. While that key is
 * cooling down, the user gets a dialog leading to app settings instead of another prompt.
 */
package com.lanrania.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.permissionx.guolindev.PermissionX
import com.lanrania.permission.data.PermissionConfig
import com.lanrania.permission.data.PermissionInfo
import com.lanrania.permission.data.PermissionTimeStore
import kotlinx.coroutines.launch

object PermissionRequester {

    /**
     * Toast text shown by handleDenied after a denial when the caller supplies none.
     */
    private const val DEFAULT_DENIED_MSG = "请先申请对应权限"
    /**
     * Used as the prefix of the cooldown key. Callers that keep this default share one cooldown
     * per permission set.
     */
    private const val DEFAULT_TAG = "PermissionRequester"

    /**
     * Fragment overloads only resolve the host activity. requireActivity throws if the fragment is
     * not attached.
     */
    @JvmStatic
    fun requestCamera(
        context: Fragment,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        requestCamera(context.requireActivity(), tag, deniedMsg, onGranted)
    }

    @JvmStatic
    fun requestCamera(
        context: FragmentActivity,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Passes the default texts positionally into the full camera overload below.
        requestCamera(
            context,
            "相机权限",
            "为了支持拍照和视频录制功能，我们需要获取您的相机访问权限。如果拒绝，相关功能将无法使用。",
            "相机权限：此功能需要相机权限支持，主要用于拍摄照片和录制视频。",
            tag,
            deniedMsg,
            onGranted,
        )
    }

    @JvmStatic
    fun requestCamera(
        context: FragmentActivity,
        name: String = "相机权限",
        description: String = "为了支持拍照和视频录制功能，我们需要获取您的相机访问权限。如果拒绝，相关功能将无法使用。",
        requestTip: String = "相机权限：此功能需要相机权限支持，主要用于拍摄照片和录制视频。",
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // The camera request needs only the single CAMERA permission.
        requestWithPreview(
            context,
            PermissionInfo(
                name = name,
                description = description,
                iconRes = R.drawable.perm_icon_camera,
                permissions = listOf(Manifest.permission.CAMERA),
                requestTip = requestTip,
            ),
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    @JvmStatic
    fun requestGallery(
        context: Fragment,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        requestGallery(context.requireActivity(), tag, deniedMsg, onGranted)
    }

    @JvmStatic
    fun requestGallery(
        context: FragmentActivity,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        requestGallery(
            context,
            "相册权限",
            "为了支持照片和视频编辑功能，我们需要访问您的相册。如果拒绝，相关功能将无法使用。",
            "相册权限：此功能需要相册访问权限，用于照片和视频的编辑处理。",
            tag,
            deniedMsg,
            onGranted,
        )
    }

    @JvmStatic
    fun requestGallery(
        context: FragmentActivity,
        name: String = "相册权限",
        description: String = "为了支持照片和视频编辑功能，我们需要访问您的相册。如果拒绝，相关功能将无法使用。",
        requestTip: String = "相册权限：此功能需要相册访问权限，用于照片和视频的编辑处理。",
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Picks the permission set by API level, so the same call works on every supported
        // release.
        val permissions = when {
            // From API 34 the list also carries the partial-selection permission. requestSatisfied
            // then accepts a user who only allowed selected photos.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                listOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                )
            }

            // On API 33 media access is split into image and video permissions, with no partial
            // option.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                listOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                )
            }

            else -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Any list chosen above goes through the common preview flow with the photo-album icon.
        requestWithPreview(
            context,
            PermissionInfo(
                name = name,
                description = description,
                iconRes = R.drawable.perm_icon_photoalbum,
                permissions = permissions,
                requestTip = requestTip,
            ),
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    @JvmStatic
    fun requestGalleryVideo(
        context: Fragment,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        requestGalleryVideo(context.requireActivity(), tag, deniedMsg, onGranted)
    }

    @JvmStatic
    fun requestGalleryVideo(
        context: FragmentActivity,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        requestGalleryVideo(
            context,
            "相册权限",
            "为了支持视频编辑功能，我们需要访问您的相册。如果拒绝，相关功能将无法使用。",
            "相册权限：此功能需要相册访问权限，用于视频的编辑处理。",
            tag,
            deniedMsg,
            onGranted,
        )
    }

    @JvmStatic
    fun requestGalleryVideo(
        context: FragmentActivity,
        name: String = "相册权限",
        description: String = "为了支持视频编辑功能，我们需要访问您的相册。如果拒绝，相关功能将无法使用。",
        requestTip: String = "相册权限：此功能需要相册访问权限，用于视频的编辑处理。",
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Video-only variant of the gallery selection: it omits READ_MEDIA_IMAGES but keeps the
        // partial-selection permission on API 34 and later.
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                listOf(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                )
            }

            // Below API 33 it falls back to READ_EXTERNAL_STORAGE, the same as the gallery
            // request.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(Manifest.permission.READ_MEDIA_VIDEO)
            else -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Reuses the photo-album icon and the shared preview flow.
        requestWithPreview(
            context,
            PermissionInfo(
                name = name,
                description = description,
                iconRes = R.drawable.perm_icon_photoalbum,
                permissions = permissions,
                requestTip = requestTip,
            ),
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    @JvmStatic
    fun requestStorage(
        context: Fragment,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Same Fragment-to-activity delegation as the other typed requests.
        requestStorage(context.requireActivity(), tag, deniedMsg, onGranted)
    }

    @JvmStatic
    fun requestStorage(
        context: FragmentActivity,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        requestStorage(
            context,
            "存储权限",
            "为了支持文件保存功能，我们需要访问您的存储空间。如果拒绝，相关功能将无法使用。",
            "存储权限：此功能需要存储空间访问权限，用于读取和管理媒体文件，包括照片、音乐和视频等。",
            tag,
            deniedMsg,
            onGranted,
        )
    }

    @JvmStatic
    fun requestStorage(
        context: FragmentActivity,
        name: String = "存储权限",
        description: String = "为了支持文件保存功能，我们需要访问您的存储空间。如果拒绝，相关功能将无法使用。",
        requestTip: String = "存储权限：此功能需要存储空间访问权限，用于读取和管理媒体文件，包括照片、音乐和视频等。",
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // From API 33 on, onGranted runs at once, without checking, showing a dialog or requesting
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onGranted()
            return
        }
        // Below API 33 only WRITE_EXTERNAL_STORAGE is requested, with the store icon.
        requestWithPreview(
            context,
            PermissionInfo(
                name = name,
                description = description,
                iconRes = R.drawable.perm_icon_store,
                permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestTip = requestTip,
            ),
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    @JvmStatic
    fun requestLocation(
        context: Fragment,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Same Fragment-to-activity delegation as the other typed requests.
        requestLocation(context.requireActivity(), tag, deniedMsg, onGranted)
    }

    @JvmStatic
    fun requestLocation(
        context: FragmentActivity,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        requestLocation(
            context,
            "定位权限",
            "为了支持位置相关功能，我们需要获取您的位置信息。如果拒绝，相关功能将无法使用。",
            "定位权限：此功能需要位置信息访问权限，用于获取您当前的地理位置。",
            tag,
            deniedMsg,
            onGranted,
        )
    }

    @JvmStatic
    fun requestLocation(
        context: FragmentActivity,
        name: String = "定位权限",
        description: String = "为了支持位置相关功能，我们需要获取您的位置信息。如果拒绝，相关功能将无法使用。",
        requestTip: String = "定位权限：此功能需要位置信息访问权限，用于获取您当前的地理位置。",
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Location asks only for ACCESS_FINE_LOCATION; no coarse or background permission is
        // added.
        requestWithPreview(
            context,
            PermissionInfo(
                name = name,
                description = description,
                iconRes = R.drawable.perm_icon_orientation,
                permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION),
                requestTip = requestTip,
            ),
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    /**
     * 申请外部存储权限
     */
    @JvmStatic
    fun requestStorageManager(
        context: FragmentActivity,
        name: String = "外部存储权限",
        description: String = "为了支持文件管理功能，我们需要访问您的外部存储空间。如果拒绝，相关功能将无法使用。",
        requestTip: String = "外部存储权限：此功能需要外部存储空间访问权限，用于手机文件的全面管理。",
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit,
    ) {
        // Picks the permission for this SDK level and returns early with onGranted when access is
        // already held. No dialog or manifest check happens in that case.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // All-files access is read from Environment, as in allGranted.
            if (Environment.isExternalStorageManager()) {
                onGranted()
                return
            }
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        } else {
            // Before API 30, write access to external storage stands in for the all-files
            // permission.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onGranted()
                return
            }
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        // Built only after the early returns, so it always names exactly one permission.
        val info = PermissionInfo(
            name = name,
            description = description,
            iconRes = R.drawable.perm_icon_store,
            permissions = listOf(permission),
            requestTip = requestTip,
        )
        // This path has no onDenied, so an undeclared permission only produces the toast and log.
        if (!ensurePermissionsDeclared(context, info.permissions)) return
        // Uses the same key format as the other flows, so a denial here also cools down later
        // calls with the same tag.
        val permissionKey = cooldownKey(tag, info.permissions)
        // On API 30 and later, the app-side preview dialog is skipped. ManageExternalPreviewDialog
        // is shown only from PermissionX's explain-reason callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // isCooldownOver is a suspend function, so the check runs in the activity's lifecycle
            // scope, which is cancelled when the activity is destroyed.
            context.lifecycleScope.launch {
                if (isCooldownOver(context, permissionKey)) {
                    val dialog = ManageExternalPreviewDialog(context, info)
                    val maskDialog = PermissionTipMaskDialog(context, info)
                    PermissionX.init(context)
                        .permissions(info.permissions)
                        .onExplainRequestReason { scope, _ ->
                            maskDialog.show()
                            // The mask dialog stays behind the reason dialog and is dismissed
                            // together with it through the dismiss listener.
                            scope.showRequestReasonDialog(dialog)
                            dialog.setOnDismissListener {
                                maskDialog.dismiss()
                            }
                        }
                        .request { allGranted, _, deniedList ->
                            when {
                                allGranted -> onGranted()
                                // Reached when PermissionX reports a denial and requestSatisfied
                                // also fails. Only this case records a denial time.
                                !requestSatisfied(context, info.permissions) -> handleDenied(
                                    context,
                                    permissionKey,
                                    deniedMsg,
                                    deniedList
                                )

                                else -> onGranted()
                            }
                            // Dismisses the mask after every outcome, including the grant
                            // branches.
                            maskDialog.dismiss()
                        }
                } else {
                    // Inside the cooldown, the only action offered is a dialog that leads to the
                    // app's settings page.
                    navigateToSettings(context, info.description)
                }
            }
            return
        }
        // Before API 30 the ordinary preview flow handles WRITE_EXTERNAL_STORAGE.
        requestWithPreview(context, info, tag, deniedMsg, onGranted = onGranted)
    }

    /**
     * 请求权限
     * @param context FragmentActivity
     * @param info PermissionInfo
     * @param tag String 用于区分不同的权限请求（用于记录时间戳，实现冷却时间的机制）
     * @param deniedMsg String 被拒绝后的提示
     * @param onGranted Function 允许权限后的回调
     */
    @JvmStatic
    fun requestWithPreview(
        context: FragmentActivity,
        info: PermissionInfo,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Shortcut with canceledOnTouchOutside off and no denial callback.
        requestWithPreview(context, info, tag, deniedMsg, false, null, onGranted)
    }

    @JvmStatic
    fun requestWithPreview(
        context: Fragment,
        info: PermissionInfo,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Resolves the host activity and uses the activity overload with its defaults.
        requestWithPreview(context.requireActivity(), info, tag, deniedMsg, onGranted = onGranted)
    }

    @JvmStatic
    fun requestWithPreview(
        context: FragmentActivity,
        info: PermissionInfo,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        canceledOnTouchOutside: Boolean = false,
        onDenied: (() -> Unit)? = null,
        onGranted: () -> Unit
    ) {
        // Order matters: an undeclared permission never produces a system dialog, so it is
        // rejected first and onDenied still fires.
        if (!ensurePermissionsDeclared(context, info.permissions, onDenied)) return
        // Already-satisfied requests skip the cooldown check and every dialog. This is what lets
        // chained steps pass straight through.
        if (requestSatisfied(context, info.permissions)) {
            onGranted()
            return
        }
        // For example, the tag "PermissionRequester" with CAMERA gives
        // "PermissionRequester:android.permission.CAMERA".
        val permissionKey = cooldownKey(tag, info.permissions)
        context.lifecycleScope.launch {
            if (isCooldownOver(context, permissionKey)) {
                // The preview dialog reports through isConfirmed whether the user agreed to
                // continue to the system prompt.
                PermissionConfig.showPreviewDialog(
                    context,
                    info,
                    canceledOnTouchOutside
                ) consent@{ isConfirmed ->
                    val maskDialog = PermissionTipMaskDialog(context, info)
                    // The mask dialog is created for both answers but shown only when the user
                    // confirms.
                    if (isConfirmed) {
                        // The mask stays visible while the system prompt is open and is dismissed
                        // after the result arrives.
                        maskDialog.show()
                        PermissionX.init(context)
                            .permissions(info.permissions)
                            .request { allGranted, _, deniedList ->
                                when {
                                    // onGranted runs when PermissionX reports every permission
                                    // granted.
                                    allGranted -> onGranted()
                                    // onDenied runs before handleDenied, whose saved timestamp
                                    // starts the cooldown for this key. The else branch catches
                                    // results PermissionX reports as denied that still satisfy the
                                    // request, such as partial media access on API 34.
                                    !requestSatisfied(context, info.permissions) -> {
                                        onDenied?.invoke()
                                        handleDenied(
                                            context,
                                            permissionKey,
                                            deniedMsg,
                                            deniedList
                                        )
                                    }

                                    else -> onGranted()
                                }
                                // Dismisses the mask after every outcome.
                                maskDialog.dismiss()
                            }
                    } else {
                        // Declining the preview records no timestamp, so the next call shows the
                        // preview again instead of entering the cooldown.
                        onDenied?.invoke()
                    }
                }
            } else {
                // Inside the cooldown the request ends denied, so a caller waiting for an outcome
                // gets one.
                onDenied?.invoke()
                // The settings dialog appears on every call during the cooldown window.
                navigateToSettings(context, info.description)
            }
        }

    }

    /**
     * 请求特殊权限
     * @param context FragmentActivity
     * @param info PermissionInfo
     * @param tag String 用于区分不同的权限请求（用于记录时间戳，实现冷却时间的机制）
     * @param deniedMsg String 被拒绝后的提示
     * @param onGranted Function 允许权限后的回调
     */
    @JvmStatic
    fun requestSpecialWithPreview(
        context: FragmentActivity,
        info: PermissionInfo,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // This variant has no onDenied parameter, so an undeclared permission ends silently for
        // the caller.
        if (!ensurePermissionsDeclared(context, info.permissions)) return
        if (requestSatisfied(context, info.permissions)) {
            onGranted()
            return
        }
        val permissionKey = cooldownKey(tag, info.permissions)
        // Same suspend cooldown check inside the activity's lifecycle scope as in
        // requestWithPreview.
        context.lifecycleScope.launch {
            // No app-side preview runs here. The user goes straight to PermissionX, and
            // ManageExternalPreviewDialog appears only if PermissionX asks for a reason.
            if (isCooldownOver(context, permissionKey)) {
                val dialog = ManageExternalPreviewDialog(context, info)
                val maskDialog = PermissionTipMaskDialog(context, info)
                // The mask is shown before the request and shown again inside the explain
                // callback.
                maskDialog.show()
                PermissionX.init(context)
                    .permissions(info.permissions)
                    .onExplainRequestReason { scope, _ ->
                        maskDialog.show()
                        // The mask dismisses together with the reason dialog.
                        scope.showRequestReasonDialog(dialog)
                        dialog.setOnDismissListener {
                            maskDialog.dismiss()
                        }
                    }
                    .request { allGranted, _, deniedList ->
                        when {
                            allGranted -> onGranted()
                            // The same denial rule as the other flows: a timestamp is stored only
                            // when requestSatisfied also fails.
                            !requestSatisfied(context, info.permissions) -> handleDenied(
                                context,
                                permissionKey,
                                deniedMsg,
                                deniedList
                            )

                            else -> onGranted()
                        }
                        // Dismisses the mask after every outcome.
                        maskDialog.dismiss()
                    }
            } else {
                // Inside the cooldown, the settings dialog replaces the request.
                navigateToSettings(context, info.description)
            }
        }

    }

    @JvmStatic
    fun requestMultiWithPreview(
        context: FragmentActivity,
        infoList: List<PermissionInfo>,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        canceledOnTouchOutside: Boolean = false,
        onGranted: () -> Unit
    ) {
        // Flattens all permissions so a fully granted set finishes with one check.
        val totalPermissions = infoList.flatMapTo(ArrayList()) { it.permissions }
        // This also covers an empty infoList: all on an empty list is true, so onGranted runs and
        // infoList[0] is never read.
        if (requestSatisfied(context, totalPermissions)) {
            onGranted()
            return
        }
        // Index of the step in progress, shared with the lambda below.
        var step = 0
        // Declared nullable first so the lambda can refer to itself as the next step's callback.
        var nextRequest: (() -> Unit)? = null
        // With three entries, granting step 0 sets step to 1 and requests entry 1. Granting that
        // sets step to 2, and then to 3, which is not below 3, so onGranted runs. A denial at any
        // step stops the chain and onGranted never runs.
        nextRequest = {
            if (++step < infoList.size) {
                // Every step shares the same tag. Each still gets its own cooldown because the key
                // includes that step's permissions.
                requestWithPreview(
                    context,
                    infoList[step],
                    tag,
                    deniedMsg,
                    canceledOnTouchOutside,
                    onGranted = nextRequest!!
                )
            } else {
                onGranted()
            }
        }
        // Starts the chain at entry 0. Steps already granted call nextRequest at once inside
        // requestWithPreview, so they are skipped.
        requestWithPreview(
            context,
            infoList[step],
            tag,
            deniedMsg,
            canceledOnTouchOutside,
            onGranted = nextRequest
        )
    }

    /**
     * 多权限请求
     * @param context FragmentActivity
     * @param permissions List<String> 权限列表，<p>单权限请用[requestSingleWithPreview]</p>
     *
     * @param tag String
     * @param deniedMsg String
     * @param onGranted Function0<Unit>
     */
    @JvmStatic
    fun requestMultiWithPreview(
        context: FragmentActivity,
        permissions: List<String>,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Returns early before any PermissionInfo is looked up when everything is already granted.
        if (requestSatisfied(context, permissions)) {
            onGranted()
            return
        }
        // Each string becomes its own PermissionInfo. Two strings from the same preset give two
        // identical steps, and the second passes at once if the first was granted.
        val permissionList = permissions.map { findPermissionInfo(it) }
        requestMultiWithPreview(context, permissionList, tag, deniedMsg, onGranted = onGranted)
    }

    /**
     * 多权限请求
     * @param context Fragment
     * @param permissions List<String> 权限列表，<p>单权限请用[requestSingleWithPreview]</p>
     *
     * @param tag String
     * @param deniedMsg String
     * @param onGranted Function0<Unit>
     */
    @JvmStatic
    fun requestMultiWithPreview(
        context: Fragment,
        permissions: List<String>,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Checks grants with the fragment's context before resolving the activity.
        if (requestSatisfied(context.requireContext(), permissions)) {
            onGranted()
            return
        }
        // Maps each permission to its own step, as in the activity overload.
        val permissionList = permissions.map { findPermissionInfo(it) }
        requestMultiWithPreview(
            context.requireActivity(),
            permissionList,
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    /**
     * 单权限请求
     * @param context FragmentActivity
     * @param permission String 权限字符串（[Manifest.permission.CAMERA]）
     * @param tag String
     * @param deniedMsg String
     * @param onGranted Function0<Unit>
     */
    @JvmStatic
    fun requestSingleWithPreview(
        context: FragmentActivity,
        permission: String,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Grant check on a one-element list, so partial media access follows the same rules as
        // multi requests.
        if (requestSatisfied(context, listOf(permission))) {
            onGranted()
            return
        }
        // A single permission runs as a one-step chain of the multi request.
        val permissionList = listOf(findPermissionInfo(permission))
        requestMultiWithPreview(
            context,
            permissionList,
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    //======================================单一入口================================================
    /**
     * [invoke] 根据权限类型自动匹配请求
     * @param context Fragment
     * @param permissions List<String> string型权限
     * @param tag String
     * @param deniedMsg String
     * @param onGranted Function0<Unit>
     */
    @JvmStatic
    operator fun invoke(
        context: Fragment,
        permissions: List<String>,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Checks grants with the fragment's context, so the fragment must be attached.
        if (requestSatisfied(context.requireContext(), permissions)) {
            onGranted()
            return
        }
        // Maps each permission to its own PermissionInfo for the chained multi request.
        val permissionList = permissions.map { findPermissionInfo(it) }
        requestMultiWithPreview(
            context.requireActivity(),
            permissionList,
            tag,
            deniedMsg,
            onGranted = onGranted
        )
    }

    /**
     * [invoke] 根据权限类型自动匹配请求
     * @param context FragmentActivity
     * @param permissions List<String> string型权限
     * @param tag String
     * @param deniedMsg String
     * @param onGranted Function0<Unit>
     */
    @JvmStatic
    operator fun invoke(
        context: FragmentActivity,
        permissions: List<String>,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Returns early before any PermissionInfo is looked up when everything is already granted.
        if (requestSatisfied(context, permissions)) {
            onGranted()
            return
        }
        // Maps each permission to its own PermissionInfo for the chained multi request.
        val permissionList = permissions.map { findPermissionInfo(it) }
        requestMultiWithPreview(context, permissionList, tag, deniedMsg, onGranted = onGranted)
    }

    /**
     * [invoke] 申请外部存储权限
     * @param context Fragment
     * @param tag String
     * @param deniedMsg String
     * @param onGranted Function0<Unit>
     */
    @JvmStatic
    operator fun invoke(
        context: Fragment,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Without a permission list, invoke means the all-files storage request with its default
        // texts.
        requestStorageManager(context.requireActivity(), tag = tag, deniedMsg = deniedMsg, onGranted = onGranted)
    }

    /**
     * [invoke] 申请外部存储权限
     * @param context FragmentActivity
     * @param tag String
     * @param deniedMsg String
     * @param onGranted Function0<Unit>
     */
    @JvmStatic
    operator fun invoke(
        context: FragmentActivity,
        tag: String = DEFAULT_TAG,
        deniedMsg: String = DEFAULT_DENIED_MSG,
        onGranted: () -> Unit
    ) {
        // Same all-files storage request for an activity.
        requestStorageManager(context, tag = tag, deniedMsg = deniedMsg, onGranted = onGranted)
    }

    @JvmStatic
    fun findPermissionInfo(permission: String): PermissionInfo {
        // findLast lets a later preset win when several contain the permission. Unknown
        // permissions get generic texts, icon resource 0 and a list holding only themselves.
        return PermissionConfig.presetPermissions.findLast { it.permissions.contains(permission) }
            ?: PermissionInfo("权限申请", "该功能需要您授权后正常运行", 0, listOf(permission))
    }

    /**
     * Handles a denial by starting the cooldown, showing deniedMsg and logging the denied
     * permissions.
     */
    private fun handleDenied(
        context: Context,
        requestKey: String,
        deniedMsg: String,
        deniedPermissions: List<String>
    ) {
        // Saving the time under this key is what puts later requests for the same tag and
        // permissions into the cooldown.
        PermissionTimeStore.saveCurrentTime(context, requestKey)
        ToastUtils.showLong(deniedMsg)
        LogUtils.e("权限申请被拒绝: ${deniedPermissions.joinToString()}")
    }

    private fun ensurePermissionsDeclared(
        context: Context,
        permissions: List<String>,
        onDenied: (() -> Unit)? = null
    ): Boolean {
        // Reads the permissions requested in the installed package's merged manifest. A null
        // array, when nothing is declared, becomes an empty set.
        val declaredPermissions = try {
            context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions
                ?.toSet()
                .orEmpty()
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package lookup fails, the set is empty, so any non-empty request is reported
            // missing and rejected.
            LogUtils.e(e)
            emptySet()
        }
        // distinct keeps a repeated permission from appearing twice in the log.
        val missingPermissions = permissions
            .distinct()
            .filter { it !in declaredPermissions }
        // An empty permission list has nothing missing and passes.
        if (missingPermissions.isEmpty()) return true

        // The caller's denial callback runs before the toast and log, so it learns of the failure
        // too.
        onDenied?.invoke()
        ToastUtils.showLong("权限配置异常，请检查应用权限声明")
        LogUtils.e("以下权限未在最终 AndroidManifest 中声明，系统不会弹出授权窗口: ${missingPermissions.joinToString()}")
        return false
    }

    /**
     * 导航到设置
     * @param context Context
     * @param description String
     */
    private fun navigateToSettings(
        context: Context,
        description: String,
        onSettings: (() -> Unit)? = null
    ) {
        // The dialog shows the permission's description text.
        val dialog = PermissionAfterDialog(context, description)
        dialog.show()
        // Only confirming acts. Dismissing the dialog another way does nothing more.
        dialog.setConfirmListener {
            if (onSettings != null) {
                onSettings.invoke()
            } else {
                // All calls in this object pass no onSettings, so confirming always opens the app
                // details page.
                jumpToAppSettings(context)
            }
        }
    }

    /**
     * 跳转到应用设置
     */
    private fun jumpToAppSettings(context: Context) {
        // The package URI targets this app's details screen. FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start it.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Returns true for an empty list, which the early-return checks and the partial-media logic
     * rely on.
     */
    private fun allGranted(context: Context, permissions: List<String>): Boolean {
        return permissions.all {
            // All-files access is granted in settings, which checkSelfPermission never reports.
            if (it == Manifest.permission.MANAGE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager()
            } else {
                // Every other permission is compared against PERMISSION_GRANTED one by one.
                ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    /**
     * Decides whether a request has what it needs, which can be less than every listed permission
     * being granted.
     */
    private fun requestSatisfied(context: Context, permissions: List<String>): Boolean {
        // The relaxed rule applies only on API 34 and later, and only when the list includes the
        // partial-selection permission.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED in permissions
        ) {
            // These are the full-access media permissions that the partial permission can stand in
            // for.
            val fullMediaPermissions = permissions.filterTo(ArrayList()) {
                it == Manifest.permission.READ_MEDIA_IMAGES || it == Manifest.permission.READ_MEDIA_VIDEO
            }
            // With no full-access media permission in the list, there is nothing to relax, so all
            // must be granted.
            if (fullMediaPermissions.isEmpty()) return allGranted(context, permissions)

            // Collects the remaining unrelated permissions, which must all be granted.
            val otherPermissions = permissions.filterTo(ArrayList()) {
                it != Manifest.permission.READ_MEDIA_IMAGES &&
                    it != Manifest.permission.READ_MEDIA_VIDEO &&
                    it != Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            }
            // Gallery example: if the user allowed only selected photos, IMAGES and VIDEO are
            // denied but USER_SELECTED is granted. The list has no other permissions, so the
            // request counts as satisfied.
            val hasMediaAccess = allGranted(context, fullMediaPermissions) ||
                allGranted(context, listOf(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))
            return hasMediaAccess && allGranted(context, otherPermissions)
        }
        // Below API 34, or without the partial permission, every listed permission must be
        // granted.
        return allGranted(context, permissions)
    }

    /**
     * Duplicates are removed and the list is sorted, so order does not matter. For example, tag
     * "t" with VIDEO, IMAGES, VIDEO gives
     * "t:android.permission.READ_MEDIA_IMAGES|android.permission.READ_MEDIA_VIDEO".
     */
    private fun cooldownKey(tag: String, permissions: List<String>): String {
        return "$tag:${permissions.distinct().sorted().joinToString("|")}"
    }

    /**
     * 是否在冷却时间之外
     * @param context Context 上下文
     * @param tag String 当前权限请求的冷却标志
     * @return Boolean 是否在冷却时间之外 true 说明当前可以正常申请权限，false 说明在冷却时间，可以弹窗提示用户
     */
    private suspend fun isCooldownOver(context: Context, tag: String): Boolean {
        // Reads the last denial time stored by handleDenied for this key.
        val lastDeniedTime = PermissionTimeStore.getLastTime(context, tag)
        val currentTime = System.currentTimeMillis()
        // Debug builds wait 5 seconds and release builds 600,000 ms, which is 10 minutes.
        val cooldownTime = if (AppUtils.isAppDebug()) 5_000L else 600_000L
        LogUtils.d(
            "上次拒绝时间: $lastDeniedTime",
            "当前时间: $currentTime",
            "冷却时长: $cooldownTime ms",
            "是否可申请: ${currentTime - lastDeniedTime > cooldownTime}"
        )
        // Strictly greater is required. In a release build, a denial at 1,000,000 ms still blocks
        // at 1,600,000 (a gap of exactly 600,000) and allows a request at 1,600,001.
        return currentTime - lastDeniedTime > cooldownTime
    }
}
