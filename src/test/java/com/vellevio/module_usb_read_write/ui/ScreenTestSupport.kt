/*
 * Shared helpers for the file manager screen tests. They turn the main looper, start
 * UsbOperationService by hand when the app asks for it, lay out the file list, and find rows,
 * dialogs and their texts. Every wait goes through awaitScreen. The dialog helpers always act on
 * Robolectric's latest dialog, so a test opens the dialog it means to use right before calling
 * them.
 */
package com.vellevio.module_usb_read_write.ui

import android.app.Application
import android.os.Looper
import com.vellevio.module_usb_read_write.task.UsbOperationService
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: runs the main looper (and the foreground service each file task starts) until
 * [done] holds; file work runs on its own threads.
 */
fun awaitScreen(what: String = "condition", done: () -> Boolean) {
    val app = RuntimeEnvironment.getApplication() as Application
    // Up to 600 rounds with a 10 ms sleep each, about six seconds of sleep, so threads doing file
    // work have time to post their results.
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records startService calls without creating the service. Only a start aimed
        // at UsbOperationService is taken off the queue and run through create and startCommand,
        // with no flags and start id 1.
        val started = shadowOf(app).peekNextStartedService()
        if (started?.component?.className == UsbOperationService::class.java.name) {
            Robolectric.buildService(UsbOperationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        }
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** Lets the delayed work of a session run out (task bar reset, service stop, session release). */
fun idleScreenFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** The shown row of the file list whose name is [name] (the list is laid out first, as a frame would). */
fun UsbFileManagerActivity.row(name: String): android.view.View {
    awaitScreen("row $name") { name in shownNames() }
    val exactly = android.view.View.MeasureSpec.EXACTLY
    // Exact 1080 by 1920 specs give the list a screen-sized area, so it lays out the rows that fit
    // in it.
    binding.rvFiles.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, exactly), android.view.View.MeasureSpec.makeMeasureSpec(1920, exactly))
    binding.rvFiles.layout(0, 0, 1080, 1920)
    return binding.rvFiles.run {
        (0 until childCount).map(::getChildAt).first { it.findViewById<android.widget.TextView>(com.vellevio.module_usb_read_write.R.id.tvFileName).text == name }
    }
}

/** Names the file list shows. */
fun UsbFileManagerActivity.shownNames(): List<String> =
    (binding.rvFiles.adapter as com.vellevio.module_usb_read_write.ui.adapter.UsbFileListAdapter).currentList.map { it.name }

/** The dialog on top, after the looper has run. */
fun latestDialog(): android.app.Dialog {
    shadowOf(Looper.getMainLooper()).idle()
    // Throws NullPointerException if no dialog has been shown yet.
    return org.robolectric.shadows.ShadowDialog.getLatestDialog()!!
}

/** Taps the list item of the top alert dialog whose text contains [text]. */
fun chooseItem(text: String) {
    val list = (latestDialog() as androidx.appcompat.app.AlertDialog).listView
    // Matches a substring of each item's toString, and the first match wins.
    val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().contains(text) }
    // performItemClick, given a freshly built item view with the index as its id, runs the list's
    // item click listener as a tap would.
    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Presses a button of the top alert dialog. */
fun pressDialogButton(which: Int) {
    (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** All texts a dialog shows, joined by new lines. */
fun dialogText(dialog: android.app.Dialog): String {
    fun texts(view: android.view.View): List<CharSequence> = when (view) {
        is android.widget.TextView -> listOf(view.text)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
    // Text views are collected in layout order, and views that are neither text nor groups add
    // nothing.
    return texts(dialog.window!!.decorView).joinToString("\n")
}

/** FileProvider keeps each authority's roots in a static map, while each test has its own cache folder. */
fun forgetFileProviderRoots() =
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
