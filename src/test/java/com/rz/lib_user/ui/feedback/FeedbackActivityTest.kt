package com.rz.lib_user.ui.feedback

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import appserver.TestAppServer
import com.rz.lib_user.R
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.databinding.ItemFeedbackPhotoLayoutBinding
import com.rz.lib_user.databinding.ItemFeedbackTypeLayoutBinding
import com.rz.lib_user.latestToast
import com.rz.lib_user.paySwitchesOn
import com.rz.lib_user.signIn
import com.rz.lib_user.waitUntil
import com.tencent.mmkv.MMKV
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val server = TestAppServer.server

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        paySwitchesOn()
        UserInfoManger.saveLoginInfo(signIn("13900136001"))
    }

    private fun photo(name: String) = File(RuntimeEnvironment.getApplication().filesDir, name).apply { writeText(name) }

    @Test
    fun checksThenSendsTheFeedbackWithItsPhotosAndCloses() {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val binding = screen.binding
        waitUntil { screen.feedbackTypeAdapter.itemCount == 4 }
        assertEquals("13900136001", binding.etPhotoNumber.text.toString())

        binding.tvCommitFeedback.performClick()
        assertEquals("请输入反馈内容", latestToast())
        binding.etFeedbackContent.setText("导出时卡住")
        binding.tvCommitFeedback.performClick()
        assertEquals("请选择反馈类型", latestToast())
        val types = binding.rvFeedbackType
        types.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chosen = ItemFeedbackTypeLayoutBinding.bind(types.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(R.mipmap.icon_sel_problem_light, shadowOf(chosen.ivChoose.drawable).createdFromResId)
        binding.etPhotoNumber.setText("12345")
        binding.tvCommitFeedback.performClick()
        assertEquals("请输入正确的手机号", latestToast())
        binding.ivClearPhone.performClick()
        assertEquals("", binding.etPhotoNumber.text.toString())

        // two photos from the system picker are copied to the cache; one is removed again
        binding.ivAddPhoto.performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        val picks = ClipData.newRawUri(null, Uri.fromFile(photo("a.jpg"))).apply { addItem(ClipData.Item(Uri.fromFile(photo("b.jpg")))) }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = picks })
        waitUntil { binding.rvPhoto.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, binding.rvPhoto.visibility)
        val cached = File(screen.cacheDir, "feedback_images").listFiles()!!
        assertEquals(setOf("a.jpg", "b.jpg"), cached.map { it.readText() }.toSet())
        ItemFeedbackPhotoLayoutBinding.bind(binding.rvPhoto.findViewHolderForAdapterPosition(0)!!.itemView).ivDelete.performClick()
        assertEquals(1, binding.rvPhoto.adapter!!.itemCount)
        assertEquals(1, File(screen.cacheDir, "feedback_images").listFiles()!!.size)

        val received = server.feedback.size
        binding.tvCommitFeedback.performClick()
        waitUntil { screen.isFinishing }
        assertEquals("反馈已提交，感谢您的建议", latestToast())
        val sent = server.feedback[received]
        assertTrue(sent, sent.contains("\"content\":\"导出时卡住\"") && sent.contains("\"type_id\":2") && sent.contains("\"phone\":\"\""))
        assertFalse(sent.contains("\"images\":[]"))
    }
}
