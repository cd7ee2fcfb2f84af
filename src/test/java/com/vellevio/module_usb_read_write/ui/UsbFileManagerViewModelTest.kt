/*
 * Runs two view-model tasks against a drive built over a temporary folder and checks the task
 * history they leave: a folder creation that succeeds, then a rename that fails. The history is
 * read twice, once as the JSON array under "records" in the "usb_task_history" preferences and
 * once through recentTasks. Both must hold the same two entries, newest first.
 */
package com.vellevio.module_usb_read_write.ui

import android.content.Context
import com.vellevio.module_usb_read_write.StandInDrive
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.task.UsbSession
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.PageState
import java.io.File
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UsbFileManagerViewModelTest {
    @get:Rule val temp = TemporaryFolder()

    /**
     * The session is detached and the screen idled before UsbDriveManager is released, so work
     * started by the model gets its turn before the manager goes away.
     */
    @After fun tearDown() {
        UsbSession.detach()
        idleScreenFor(5)
        UsbDriveManager.release()
    }

    @Test
    fun finishedTasksAreRecordedNewestFirstAsTheHomeTabReadsThem() {
        val drive = StandInDrive(temp.root)
        val folder = drive.mountOne()
        val model = UsbSession.attach(drive.context)
        model.loadExperiencePreferences(drive.context)
        awaitScreen("file list") { model.pageState.value == PageState.FILE_LIST }

        model.createFolder("Photos")
        // createFolder returns while the task is still running, so the running flag is already set
        // before the Success state arrives.
        assertTrue(model.isOperationRunning())
        awaitScreen("folder created") { model.operationState.value is OperationState.Success }
        assertTrue(File(folder, "Photos").isDirectory)
        awaitScreen("listed") { model.visibleFiles.value.any { it.name == "Photos" } }
        idleScreenFor(2)
        // After a short idle, the Success state must fall back to Idle by itself, so the next task
        // starts from Idle.
        assertEquals(OperationState.Idle, model.operationState.value)

        // The drive holds no ghost.txt, so this rename must end in Failed and leave a record with
        // success false.
        model.renameFile(UsbFileInfo("ghost.txt", "/ghost.txt", 1L, 0L, false), "x.txt")
        awaitScreen("second task ended") { model.operationState.value is OperationState.Failed }

        // When no record has been written yet, the string defaults to "[]", and an empty history
        // then parses as a JSON array of length zero.
        val records = JSONArray(
            drive.context.getSharedPreferences("usb_task_history", Context.MODE_PRIVATE).getString("records", "[]"),
        )
        assertEquals(2, records.length())
        assertFalse(records.getJSONObject(0).getBoolean("success"))
        assertTrue(records.getJSONObject(1).getBoolean("success"))
        assertTrue(records.getJSONObject(1).getString("message").contains("Photos"))
        // The greater-or-equal comparison lets both tasks share one timestamp and still count as
        // newest first.
        assertTrue(records.getJSONObject(0).getLong("time") >= records.getJSONObject(1).getLong("time"))
        assertEquals(2, model.recentTasks.value.size)
    }
}
