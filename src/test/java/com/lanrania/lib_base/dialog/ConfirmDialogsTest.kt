/*
 * Checks that AdDialog and PayDialog run their listener's onConfirm and close when the confirm
 * view is pressed, and only close on cancel. Every press uses a new dialog instance shown in the
 * same activity. Closing is judged by the dialog's fragment having left the fragment manager.
 */
package com.lanrania.lib_base.dialog

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.vellevio.lib_base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogsTest {

    private val testActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Records which dialog's listener fired, in order, so the cancel presses can be shown to add
     * nothing.
     */
    private var confirmed = mutableListOf<String>()

    /** Shows the dialog, presses the view [id] and tells whether the dialog then closed. */
    private fun ConfirmDialog.press(id: Int): Boolean {
        // The show transaction is only posted, so the looper is idled before the dialog is read,
        // and again after the click so the dismiss completes.
        show(testActivity.supportFragmentManager, "")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog!!.isShowing)
        // The views differ per dialog: AdDialog cancels through tvCancel and PayDialog through
        // ivCancel, while both confirm through tvConfirm.
        requireView().findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return testActivity.supportFragmentManager.fragments.none { it === this }
    }

    private fun ad() = AdDialog().apply {
        setDialogListener(object : AdDialog.DialogListener {
            override fun onConfirm() { confirmed += "ad" }
        })
    }

    private fun pay() = PayDialog().apply {
        setDialogListener(object : PayDialog.DialogListener {
            override fun onConfirm() { confirmed += "pay" }
        })
    }

    @Test
    fun confirmRunsTheListenerAndClosesCancelOnlyCloses() {
        assertTrue(ad().press(R.id.tvCancel))
        assertTrue(pay().press(R.id.ivCancel))
        assertEquals(emptyList<String>(), confirmed)

        assertTrue(ad().press(R.id.tvConfirm))
        assertTrue(pay().press(R.id.tvConfirm))
        assertEquals(listOf("ad", "pay"), confirmed)
    }
}
