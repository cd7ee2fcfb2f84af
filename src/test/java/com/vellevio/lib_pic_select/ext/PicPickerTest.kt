package com.vellevio.lib_pic_select.ext

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PicPickerTest {

    private fun picked(vararg uris: Uri) = Intent().apply {
        clipData = ClipData.newRawUri(null, uris[0]).also { clip -> uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) } }
    }

    @Test
    fun thePickerOpensForOneOrManyWithinTheSafeLimit() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val results = mutableListOf<List<Uri>>()
        val launcher = controller.get().registerPicPicker(SystemVisualMediaPickerFragment.TYPE_IMAGE, 9) { results.add(it) }
        val activity = controller.start().resume().get()

        launcher.launch(1)
        val single = shadowOf(activity).nextStartedActivityForResult
        assertEquals(false, single.intent.hasExtra(MediaStore.EXTRA_PICK_IMAGES_MAX))
        shadowOf(activity).receiveResult(single.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        launcher.launch(20)
        val multiple = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9, multiple.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
        shadowOf(activity).receiveResult(multiple.intent, Activity.RESULT_OK, picked(Uri.parse("content://media/2"), Uri.parse("content://media/3")))
        assertEquals(listOf(listOf(Uri.parse("content://media/1")), listOf(Uri.parse("content://media/2"), Uri.parse("content://media/3"))), results)
    }

    @Test
    fun theFragmentLaunchHandsOverThePicksAndRemovesItself() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: List<Uri>? = null
        SystemVisualMediaPickerFragment.launch(activity, SystemVisualMediaPickerFragment.TYPE_IMAGE, 3) { result = it }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(3, request.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked(Uri.parse("content://media/4")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Uri.parse("content://media/4")), result)
        assertEquals(0, activity.supportFragmentManager.fragments.size)
    }
}
