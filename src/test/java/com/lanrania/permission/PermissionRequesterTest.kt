/*
 * Robolectric tests of PermissionRequester: a preview dialog explains a permission, confirming it
 * raises the system prompt under a tip mask, and every grant increments the granted counter. A
 * denial stores times in the permission_time_store preferences; while they are recent, the next
 * request shows a dialog that opens the app's settings page instead. All-files access uses its own
 * explain dialog and the system's all-files page, and AppOps modes set by the test play the user's
 * choice there. Every helper that clicks or answers then idles the main looper, so the next dialog
 * or callback has already run when the test asserts.
 */
package com.lanrania.permission

import android.Manifest
import android.app.AppOpsManager
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanrania.permission.data.PermissionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Counts calls of the grant callbacks; each test instance starts it at zero.
     */
    private var granted = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The latest dialog must also still be showing, so a dialog that has already closed fails the
     * test here.
     */
    private fun shownDialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    private fun Dialog.title() = findViewById<TextView>(R.id.tvPermTitle)!!.text.toString()

    /**
     * Clicks the button, then runs the queued main-looper work, so the reaction (next dialog,
     * system prompt or started activity) has happened before the caller asserts.
     */
    private fun Dialog.press(id: Int) {
        findViewById<TextView>(id)!!.performClick()
        idle()
    }

    /** Answers the system prompt: the permissions in [allow] are granted, the others denied. */
    private fun answerSystemPrompt(vararg allow: String) {
        // The last recorded requestPermissions call supplies the request code and the permission
        // list that the answer is built for.
        val request = shadowOf(activity).lastRequestedPermission
        // The grant is also set on the application, so later permission checks see it, not only
        // the result array.
        shadowOf(activity.application).grantPermissions(*allow)
        val results = request.requestedPermissions.map {
            if (it in allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        // Results follow the requested order: for a request of camera then audio with only camera
        // allowed, the array is granted, denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
        idle()
    }

    @Test
    fun cameraShowsItsPreviewThenTheSystemPromptWithTheTipMask() {
        PermissionRequester.requestCamera(activity) { granted++ }
        idle()
        val preview = shownDialog()
        assertEquals("相机权限", preview.title())
        preview.press(R.id.btnPermConfirm)
        val mask = shownDialog()
        assertTrue(mask is PermissionTipMaskDialog)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        answerSystemPrompt(Manifest.permission.CAMERA)
        assertEquals(1, granted)
        assertTrue(!mask.isShowing)
        // granted now: the next request passes at once, with no dialog
        PermissionRequester.requestCamera(activity) { granted++ }
        assertEquals(2, granted)
    }

    @Test
    fun aDenialLocksTheKeyForTheCooldownAndSendsTheNextRequestToSettings() {
        PermissionRequester.requestLocation(activity) { granted++ }
        idle()
        shownDialog().press(R.id.btnPermConfirm)
        // With no permission allowed, every requested one comes back denied.
        answerSystemPrompt()
        assertEquals(0, granted)

        PermissionRequester.requestLocation(activity) { granted++ }
        idle()
        val after = shownDialog()
        assertTrue(after is PermissionAfterDialog)
        after.press(R.id.btnPermConfirm)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent points at this app through a package: URI.
        assertEquals("package:${activity.packageName}", settings.data.toString())
        assertEquals(0, granted)

        // once the cooldown has passed, the request starts over with its preview
        val store = activity.getSharedPreferences("permission_time_store", 0)
        // Every stored time is moved back 600,001 ms, and the test relies on that being past the
        // cooldown; each value must be a Long, or the cast throws.
        store.edit().apply { store.all.forEach { (key, time) -> putLong(key, time as Long - 600_001) } }.commit()
        PermissionRequester.requestLocation(activity) { granted++ }
        idle()
        assertEquals("定位权限", shownDialog().title())
    }

    @Test
    fun aChainAsksEachPermissionInTurnAndSelectedPhotosCountAsGalleryAccess() {
        // Built directly with a list: the permissions are asked one after another, and the
        // callback fires only once, after the last one.
        PermissionRequester(activity, listOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)) { granted++ }
        idle()
        assertEquals("相机权限", shownDialog().title())
        shownDialog().press(R.id.btnPermConfirm)
        answerSystemPrompt(Manifest.permission.CAMERA)
        assertEquals(0, granted)

        assertEquals("相册权限", shownDialog().title())
        shownDialog().press(R.id.btnPermConfirm)
        // The gallery step asks for images, videos and the user-selected media permission in one
        // prompt.
        assertEquals(
            listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            ),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
        // Only the user-selected media permission is allowed, and that alone is enough for the
        // callback.
        answerSystemPrompt(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        assertEquals(1, granted)
    }

    @Test
    fun leavingThePreviewAsksNothing() {
        PermissionRequester.requestGalleryVideo(activity) { granted++ }
        idle()
        shownDialog().press(R.id.btnPermCancel)
        // Cancelling on the preview must never reach requestPermissions.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        // no cooldown started: the preview shows again
        PermissionRequester.requestGalleryVideo(activity) { granted++ }
        idle()
        assertEquals("相册权限", shownDialog().title())
        assertEquals(0, granted)
    }

    /** Sets this app's all-files access the way the system's settings page does. */
    private fun allFilesAccess(mode: Int) {
        // Adds an external storage dir, then sets the app-op for this uid and package on the
        // shadow AppOpsManager.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(activity.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid, activity.packageName, mode)
    }

    @Test
    fun allFilesAccessExplainsThenOpensTheSystemPage() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        // Built with no permission list, the requester asks for all-files access, as the dialog
        // type checked below shows.
        PermissionRequester(activity) { granted++ }
        idle()
        val explain = shownDialog()
        assertTrue(explain is ManageExternalPreviewDialog)
        explain.press(R.id.btnPermConfirm)
        // Started for result, so the test can hand a result back for that same intent later.
        val page = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, page.intent.action)

        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        // The mode is switched to allowed before the result comes back, so the check made on
        // return sees the grant.
        shadowOf(activity).receiveResult(page.intent, AppCompatActivity.RESULT_OK, null)
        idle()
        assertEquals(1, granted)
    }

    @Test
    fun allFilesAccessGrantedInSettingsCountsWithinTheCooldown() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        // Built by hand: a title text, a description text, the storage icon and the all-files
        // permission alone.
        val info = PermissionInfo("外部存储权限", "文件管理", R.drawable.perm_icon_store, listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))
        PermissionRequester.requestSpecialWithPreview(activity, info) { granted++ }
        idle()
        shownDialog().press(R.id.btnPermConfirm)
        val page = shadowOf(activity).nextStartedActivityForResult
        // Cancelled on the settings page while the access is still errored.
        shadowOf(activity).receiveResult(page.intent, AppCompatActivity.RESULT_CANCELED, null)
        idle()
        // explained once more, then declined: the denial starts the cooldown
        shownDialog().press(R.id.btnPermCancel)
        assertEquals(0, granted)

        // allowed on the settings page within the cooldown
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        // Still inside the cooldown started above, yet the allowed mode makes the request succeed
        // after one idle, with no dialog pressed.
        PermissionRequester.requestSpecialWithPreview(activity, info) { granted++ }
        idle()
        assertEquals(1, granted)
    }
}
