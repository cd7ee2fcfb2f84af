/*
 * Robolectric test of the privacy consent dialog on a plain AppCompatActivity. The content text
 * must carry exactly two clickable links, each opening PrivacyActivity with its own PRIVACY_TITLE
 * extra. The confirm and cancel buttons must close their dialog and report true and false to the
 * listener, in that order.
 */
package com.lanrania.module_host

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lanrania.module_host.dialog.PrivacyAgreementDialog
import com.rz.lib_user.ui.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyAgreementDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun bothLinksOpenTheirAgreementAndTheButtonsAnswer() {
        val answers = mutableListOf<Boolean>()
        val dialog = PrivacyAgreementDialog(activity).setListener { answers += it }
        dialog.show()
        val content = dialog.findViewById<TextView>(R.id.content)!!.text as Spanned
        val links = content.getSpans(0, content.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        val view = dialog.findViewById<TextView>(R.id.content)!!
        // Maps each link's clicked text to the title extra of the activity it started;
        // nextStartedActivity removes that intent, so each link reads only its own.
        val opened = links.associate { link ->
            link.onClick(view)
            content.subSequence(content.getSpanStart(link), content.getSpanEnd(link)).toString() to
                shadowOf(activity).nextStartedActivity.getStringExtra(PrivacyActivity.PRIVACY_TITLE)
        }
        assertEquals(mapOf("《用户服务协议》" to "用户服务协议", "《用户隐私协议》" to "用户隐私协议"), opened)

        dialog.findViewById<TextView>(R.id.confirm)!!.performClick()
        assertFalse(dialog.isShowing)
        // A second dialog, since confirm closed the first; both listeners append to the same
        // answers list.
        val declined = PrivacyAgreementDialog(activity).setListener { answers += it }
        declined.show()
        declined.findViewById<TextView>(R.id.cancel)!!.performClick()
        assertFalse(declined.isShowing)
        assertEquals(listOf(true, false), answers)
    }
}
