/*
 * Covers the permission helper and its proxy fragment. The helper keeps a millisecond time under
 * the permission's own name in MMKV; after a denial, canRequestAgain stays false for a day. A
 * request during that day skips the system prompt, reports not granted and shows PermissionX's
 * dialog leading to the app-details settings. Backdating the stored time by more than a day lets
 * the system be asked again. The proxy fragment splits denials into ask-again and settings lists,
 * reports off the main thread and then removes itself.
 */
package com.lanrania.lib_base.ext

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.lanrania.lib_base.ext.PermissionHelper.requestPermission
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.permissionx.guolindev.dialog.DefaultDialog
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {

    private val image = Manifest.permission.READ_MEDIA_IMAGES
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // MMKV has to be ready because the helper keeps the denial time there.
        MMKV.initialize(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // the group the system puts READ_MEDIA_IMAGES in, which PermissionX's dialog shows
        shadowOf(activity.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
            name = "android.permission-group.READ_MEDIA_VISUAL"
            packageName = "android"
            icon = android.R.drawable.ic_menu_gallery
            labelRes = android.R.string.untitled
        })
    }

    /** Answers the permission request the system would show, granting or denying all of it. */
    private fun answer(grant: Boolean) {
        // The library posts its request, so the looper is idled before the last requested
        // permissions are read.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Granting in the shadow application first makes later permission checks agree with the
        // result handed to the activity.
        if (grant) shadowOf(activity.application as Application).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The result goes to the activity, which passes it on to the fragment that made the
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDeniedRequestWaitsADayAndMeanwhileOffersTheSettingsPage() {
        // The storage group is the three media permissions, in the order image, audio, video.
        assertEquals(listOf(image, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO),
            PermissionHelper.storagePermissions)
        val results = mutableListOf<Boolean>()
        activity.requestPermission(arrayOf(image)) { all, _, _ -> results += all }
        answer(grant = false)
        assertEquals(listOf(false), results)
        // The denial just made blocks another system prompt for this permission.
        assertFalse(PermissionHelper.canRequestAgain(image))

        // within the day: no system prompt, the settings dialog instead
        activity.requestPermission(arrayOf(image)) { all, _, _ -> results += all }
        // No system prompt is shown; the latest dialog is PermissionX's DefaultDialog.
        val dialog = ShadowDialog.getLatestDialog() as DefaultDialog
        assertTrue(dialog.isShowing)
        // The callback has already run with false before the user touches the dialog.
        assertEquals(listOf(false, false), results)
        dialog.positiveButton.performClick()
        // The positive button opens the app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // a day later the system is asked again
        MMKVUtils.save(image, System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1)
        assertTrue(PermissionHelper.canRequestAgain(image))
        activity.requestPermission(arrayOf(image)) { all, _, _ -> results += all }
        answer(grant = true)
        assertEquals(listOf(false, false, true), results)
        assertTrue(PermissionHelper.checkAndRequestStorage(activity, 7).not())
        // The grant above holds, so allGranted reports the image permission as held.
        assertTrue(PermissionHelper.allGranted(activity, arrayOf(image)))
    }

    @Test
    fun theProxyFragmentSplitsDeniedPermissionsIntoAskAgainAndSettings() {
        var outcome: Triple<Boolean, Array<String>, Array<String>>? = null
        // The callback receives granted, the permissions that may be asked again, and those that
        // need the settings page.
        PermissionProxyFragment.get(activity) { granted, rationale, redirect ->
            outcome = Triple(granted, rationale, redirect)
        }.launch(arrayOf(image))
        answer(grant = false)
        // the result is sorted off the main thread, then the fragment removes itself
        val removed = { activity.supportFragmentManager.fragments.none { it is PermissionProxyFragment } }
        // Up to 100 rounds of 20 ms, idling each time so the self-removal transaction also
        // commits.
        for (i in 0 until 100) {
            if (outcome != null && removed()) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertFalse(outcome!!.first)
        assertArrayEquals(arrayOf<String>(), outcome!!.second)
        // With no rationale to show, the denied permission lands in the settings list, not the
        // ask-again list.
        assertArrayEquals(arrayOf(image), outcome!!.third)
        assertTrue(removed())

        // a prompt closed without an answer gives an empty result: not granted
        outcome = null
        PermissionProxyFragment.get(activity) { granted, rationale, redirect ->
            outcome = Triple(granted, rationale, redirect)
        }.launch(arrayOf(image))
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(), IntArray(0))
        // Only the callback is awaited here; removal is not checked a second time.
        for (i in 0 until 100) {
            if (outcome != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // An empty result counts as not granted, not as success.
        assertFalse(outcome!!.first)
    }
}
