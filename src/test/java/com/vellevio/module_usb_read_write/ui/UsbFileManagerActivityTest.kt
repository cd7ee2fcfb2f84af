/*
 * Drives UsbFileManagerActivity through its screens under Robolectric: device states and
 * permission, browsing, create, rename, delete, cut and paste, copying between phone and drive,
 * archives, search and categories, recent tasks, several drives, the system USB tree, image
 * previews and cancelling. Most tests mount one drive through openOnDrive, act through views,
 * menus and dialogs, and wait with awaitScreen for the view model or the views to change. File
 * operations end in OperationState Success or Failed, and awaitTask waits for either one. Between
 * tasks a test lets two seconds of looper time pass, so the finished task's delayed work can run
 * before the next one starts.
 */
package com.vellevio.module_usb_read_write.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import com.vellevio.module_usb_read_write.FolderDocumentsProvider
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.StandInDrive
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.share.UsbShareHelper
import com.vellevio.module_usb_read_write.task.UsbSession
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.OperationState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.PageState
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UsbFileManagerActivityTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var drives: StandInDrive
    /**
     * Kept so tearDown can pause, stop and destroy the activity; it is null in a test that never
     * opened one.
     */
    private var controller: ActivityController<UsbFileManagerActivity>? = null

    private fun open(): UsbFileManagerActivity {
        // setup() takes the activity through create, start and resume, and makes its window
        // visible.
        controller = Robolectric.buildActivity(UsbFileManagerActivity::class.java).setup()
        return controller!!.get()
    }

    /** Mounts one drive holding [setUp]'s files and opens the screen on its root. */
    private fun openOnDrive(setUp: (File) -> Unit = {}): Pair<UsbFileManagerActivity, File> {
        drives = StandInDrive(temp.newFolder("drives"))
        // UsbDriveManager gets the drives' context before any drive is attached or the screen is
        // built.
        UsbDriveManager.init(drives.context)
        // Drive number 1; the returned folder is the drive's root, where setUp writes files.
        val (_, folder) = drives.attach(1)
        setUp(folder)
        val activity = open()
        // The screen counts as ready once the model reaches FILE_LIST.
        awaitScreen("file list") { activity.model.pageState.value == PageState.FILE_LIST }
        return activity to folder
    }

    private fun UsbFileManagerActivity.awaitTask(): OperationState {
        // Any other state, including a task still running, keeps the wait going.
        awaitScreen("task end") { model.operationState.value.let { it is OperationState.Success || it is OperationState.Failed } }
        return model.operationState.value
    }

    @After fun tearDown() {
        // The safe calls skip this when no activity was opened.
        controller?.pause()?.stop()?.destroy()
        UsbSession.detach()
        // Five seconds of looper time let the delayed work of the session run before the drive is
        // released and the FileProvider roots are cleared.
        idleScreenFor(5)
        UsbDriveManager.release()
        forgetFileProviderRoots()
    }

    @Test
    fun deviceStatesShowTheirPagesAndAReadyDriveItsNameSpaceAndFiles() {
        drives = StandInDrive(temp.newFolder("drives"))
        UsbDriveManager.init(drives.context)
        val activity = open()
        // With no drive attached, the disconnected page shows.
        awaitScreen("disconnected") { activity.binding.viewDisconnected.visibility == View.VISIBLE }
        assertEquals("U 盘管理", activity.binding.toolbar.title)

        // permission = false leaves the device without permission, so the attach broadcast leads
        // to the connecting page and the answer decides what comes next.
        val (device, folder) = drives.attach(1, permission = false)
        File(folder, "notes.txt").writeText("hi")
        // The attach broadcast carries the device in EXTRA_DEVICE, as the system sends it.
        drives.context.sendBroadcast(Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, device))
        awaitScreen("asking") { activity.binding.viewConnecting.visibility == View.VISIBLE }
        drives.answerPermission(device, granted = false)
        awaitScreen("denied") { activity.binding.viewPermissionDenied.visibility == View.VISIBLE }

        // The retry button asks for permission again and brings back the connecting page.
        activity.binding.btnRequestPermission.performClick()
        awaitScreen("asking again") { activity.binding.viewConnecting.visibility == View.VISIBLE }
        drives.answerPermission(device, granted = true)
        awaitScreen("ready") { activity.binding.rvFiles.visibility == View.VISIBLE }
        // The device label is the drive folder's name, and the storage line starts with the
        // used-space text.
        assertEquals(folder.name, activity.binding.tvDeviceLabel.text.toString())
        assertTrue(activity.binding.tvStorageInfo.text.startsWith("已用"))
        awaitScreen("listed") { activity.shownNames() == listOf("notes.txt") }

        // A folder that went away while shown: the error page gives the reason and its hint
        activity.model.navigateInto(com.vellevio.module_usb_read_write.model.UsbFileInfo("gone", "/gone", 0L, 0L, true))
        awaitScreen("error") { activity.binding.viewError.visibility == View.VISIBLE }
        assertTrue(activity.binding.tvErrorMessage.text.contains("不存在"))
        assertTrue(activity.binding.tvErrorMessage.text.contains("（"))

        // Detaching the device brings back the disconnected page.
        drives.detach(device)
        awaitScreen("gone") { activity.binding.viewDisconnected.visibility == View.VISIBLE }
    }

    @Test
    fun foldersAreBrowsedWithBreadcrumbsUpAndBack() {
        // Music/Live/a.mp3 gives two folder levels to walk down.
        val (activity, _) = openOnDrive { File(it, "Music/Live").mkdirs(); File(it, "Music/Live/a.mp3").writeText("x") }
        activity.row("Music").performClick()
        activity.row("Live").performClick()
        activity.row("a.mp3")
        val crumbs = activity.binding.breadcrumbContainer
        // The crumbs are five text views: the root label, a separator, Music, a separator and
        // Live; index 2 is Music.
        assertEquals(listOf("U 盘根目录", " › ", "Music", " › ", "Live"), (0 until crumbs.childCount).map { (crumbs.getChildAt(it) as TextView).text.toString() })
        assertEquals("Live", activity.binding.toolbar.title)

        // Tapping the Music crumb jumps straight back to /Music.
        crumbs.getChildAt(2).performClick()
        activity.row("Live")
        assertEquals("/Music", activity.model.currentPath)
        // Back goes up one folder, and at the root it finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.row("Music")
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun createRenameAndDeleteWithNamesChecked() {
        val (activity, drive) = openOnDrive { File(it, "old.txt").writeText("x") }
        activity.binding.btnQuickNew.performClick()
        // Picks the empty-folder item of the quick-new list, which opens a name dialog.
        chooseItem("空文件夹")
        val input = latestDialog()
        val edit = input.findViewById<TextView>(R.id.etInput)
        // A name with a slash is refused: the dialog stays open and the input layout shows an
        // error.
        edit.text = "a/b"
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(input.isShowing)
        assertTrue(input.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.tilInput).error!!.isNotEmpty())
        edit.text = "Docs"
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.awaitTask() is OperationState.Success)
        awaitScreen("dialog closed") { !input.isShowing }
        assertTrue(File(drive, "Docs").isDirectory)

        // ivMore opens the row's action sheet, where rename, delete, duplicate and info are
        // offered.
        activity.row("old.txt").findViewById<View>(R.id.ivMore).performClick()
        latestDialog().findViewById<View>(R.id.actionRename).performClick()
        val rename = latestDialog()
        rename.findViewById<TextView>(R.id.etInput).text = "new.txt"
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        awaitScreen("renamed") { File(drive, "new.txt").exists() }
        assertFalse(File(drive, "old.txt").exists())
        // Two seconds of looper time let the rename's delayed work finish, so the session is free
        // for the delete.
        idleScreenFor(2)

        // A long press starts selection, and a plain tap then adds the next row; the title counts
        // the selected rows.
        activity.row("new.txt").performLongClick()
        activity.row("Docs").performClick()
        assertEquals(View.VISIBLE, activity.binding.bottomActionBar.visibility)
        assertEquals("已选择 2 项", activity.binding.toolbar.title)
        activity.binding.btnDelete.performClick()
        val confirm = latestDialog()
        // The delete confirmation lists the selected paths.
        assertTrue(confirm.findViewById<TextView>(R.id.tvDeleteDesc).text.contains("/new.txt"))
        confirm.findViewById<View>(R.id.btnDeleteConfirm).performClick()
        assertTrue(activity.awaitTask() is OperationState.Success)
        // Both the folder and the renamed file are gone, and the toast counts two items.
        assertEquals(emptyList<String>(), drive.list()!!.toList())
        assertEquals("已删除 2 个项目", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cutAndPasteMovesIntoTheFolderAndAsksOnNameConflicts() {
        val (activity, drive) = openOnDrive {
            File(it, "a.txt").writeText("new"); File(it, "b.txt").writeText("b")
            File(it, "Box").mkdir(); File(it, "Box/a.txt").writeText("old")
        }
        // Both files are selected and cut, and the banner then waits for a target folder.
        activity.row("a.txt").performLongClick()
        activity.row("b.txt").performClick()
        activity.binding.btnCut.performClick()
        awaitScreen("paste banner") { activity.binding.viewPasteBanner.visibility == View.VISIBLE }
        assertEquals("剪贴板中有 2 项，进入目标目录后粘贴", activity.binding.tvPasteBannerInfo.text.toString())
        activity.row("Box").performClick()
        activity.row("a.txt")
        // Box already holds a.txt, so pasting there raises the conflict dialog.
        activity.binding.btnPaste.performClick()
        awaitScreen("conflict") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        // The neutral button keeps both files: the moved a.txt is renamed "a (1).txt" and the old
        // one stays as it was.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(activity.awaitTask() is OperationState.Success)
        assertEquals(setOf("a.txt", "a (1).txt", "b.txt"), File(drive, "Box").list()!!.toSet())
        assertEquals("old", File(drive, "Box/a.txt").readText())
        assertEquals("new", File(drive, "Box/a (1).txt").readText())
        // Cut moved both files, so only Box is left at the root.
        assertEquals(listOf("Box"), drive.list()!!.toList())
        awaitScreen("banner gone") { activity.binding.viewPasteBanner.visibility == View.GONE }
    }

    @Test
    fun selectedFilesAreCopiedToThePhonesDownloadFolder() {
        val (activity, _) = openOnDrive { File(it, "a.txt").writeText("to phone") }
        // Quick export turns on selection, so the tap on a.txt selects it instead of opening it.
        activity.binding.btnQuickExport.performClick()
        activity.row("a.txt").performClick()
        activity.binding.btnCopyToPhone.performClick()
        chooseItem("Download/UsbManager")
        assertTrue(activity.awaitTask() is OperationState.Success)
        // The Download/UsbManager choice copies into that subfolder of the public downloads
        // folder.
        val copied = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "UsbManager/a.txt")
        assertEquals("to phone", copied.readText())
        // Selection ends once the copy is done, hiding the action bar.
        assertEquals(View.GONE, activity.binding.bottomActionBar.visibility)
    }

    @Test
    fun filesPickedOnThePhoneAreImportedWithoutOverwriting() {
        val (activity, drive) = openOnDrive { File(it, "a.txt").writeText("kept") }
        // picked documents come from a content provider that names them (here the app's own FileProvider)
        forgetFileProviderRoots()
        // The files sit under usb_share_export in the cache, where the app's FileProvider can
        // build URIs for them.
        val phone = File(activity.cacheDir, "usb_share_export").apply { mkdirs() }
        val a = File(phone, "a.txt").apply { writeText("phone a") }.let { androidx.core.content.FileProvider.getUriForFile(activity, UsbShareHelper.authority(activity), it) }
        val b = File(phone, "b.txt").apply { writeText("phone b") }.let { androidx.core.content.FileProvider.getUriForFile(activity, UsbShareHelper.authority(activity), it) }
        activity.binding.btnQuickImport.performClick()
        chooseItem("选择文件")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val data = Intent().apply {
            // Both picks come back as ClipData items, the way a multi-select picker answers.
            clipData = android.content.ClipData.newRawUri("", a).apply { addItem(android.content.ClipData.Item(b)) }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
        assertTrue(activity.awaitTask() is OperationState.Success)
        assertEquals("kept", File(drive, "a.txt").readText())
        // The clash with a.txt is resolved by a suffix: the drive's a.txt keeps its text and the
        // import lands as "a (1).txt".
        assertEquals("phone a", File(drive, "a (1).txt").readText())
        assertEquals("phone b", File(drive, "b.txt").readText())
        activity.row("a (1).txt")
    }

    @Test
    fun anArchiveIsExtractedOntoTheDrive() {
        val (activity, drive) = openOnDrive {
            ZipOutputStream(File(it, "pack.zip").outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("docs/readme.txt")); zip.write("inside".toByteArray()); zip.closeEntry()
            }
        }
        // Tapping an archive offers extraction choices; this one extracts onto the drive.
        activity.row("pack.zip").performClick()
        chooseItem(activity.getString(R.string.usb_unzip_to_usb))
        assertTrue(activity.awaitTask() is OperationState.Success)
        // The archive is extracted into a folder named after it without .zip, so pack.zip gives
        // pack/.
        assertEquals("inside", File(drive, "pack/docs/readme.txt").readText())
        activity.row("pack")
    }

    @Test
    fun searchFiltersTheFolderOrTheWholeDriveWithACount() {
        val (activity, _) = openOnDrive {
            File(it, "Sub").mkdir(); File(it, "Sub/report.pdf").writeText("x"); File(it, "report.txt").writeText("y"); File(it, "photo.jpg").writeText("z")
        }
        shadowOf(activity).clickMenuItem(R.id.action_search)
        awaitScreen("search bar") { activity.binding.viewSearchBar.visibility == View.VISIBLE }
        activity.binding.etSearch.setText("report")
        // Local scope matches only the current folder, so Sub/report.pdf is not listed.
        awaitScreen("local result") { activity.shownNames() == listOf("report.txt") }
        assertEquals("当前目录找到 1 项", activity.binding.tvSearchCountHint.text.toString())

        activity.binding.btnSearchScopeGlobal.performClick()
        // Global scope searches the whole drive and finds the match inside Sub too.
        awaitScreen("global results") { activity.shownNames().toSet() == setOf("report.pdf", "report.txt") }
        assertEquals("全盘找到 2 项", activity.binding.tvSearchCountHint.text.toString())
        // The document filter keeps both .pdf and .txt, so the count stays at 2.
        activity.binding.btnFilterDoc.performClick()
        awaitScreen("docs") { activity.shownNames().size == 2 }

        activity.binding.btnSearchExit.performClick()
        // Leaving search brings back the plain folder listing and hides the search bar.
        awaitScreen("browsing") { activity.shownNames().toSet() == setOf("Sub", "report.txt", "photo.jpg") }
        assertEquals(View.GONE, activity.binding.viewSearchBar.visibility)
    }
    @Test
    fun sortGridAndTheImageCategoryAcrossTheDrive() {
        val (activity, _) = openOnDrive {
            File(it, "big.txt").writeText("x".repeat(300)); File(it, "small.txt").writeText("x")
            File(it, "Pics").mkdir(); File(it, "Pics/cat.jpg").writeText("img"); File(it, "Pics/dog.png").writeText("img")
        }
        // Folders come first, then files by name.
        awaitScreen("listed") { activity.shownNames() == listOf("Pics", "big.txt", "small.txt") }
        shadowOf(activity).clickMenuItem(R.id.action_sort)
        // The first tap on the size option sorts files ascending, and a second tap flips to
        // descending; Pics stays first both times.
        latestDialog().findViewById<View>(R.id.optSortSize).performClick()
        awaitScreen("by size") { activity.shownNames() == listOf("Pics", "small.txt", "big.txt") }
        latestDialog().findViewById<View>(R.id.optSortSize).performClick()
        awaitScreen("by size, descending") { activity.shownNames() == listOf("Pics", "big.txt", "small.txt") }

        shadowOf(activity).clickMenuItem(R.id.action_toggle_view)
        // Grid view swaps the layout manager for a GridLayoutManager.
        awaitScreen("grid") { activity.binding.rvFiles.layoutManager is androidx.recyclerview.widget.GridLayoutManager }

        activity.binding.toggleTransferOptions.performClick()
        activity.binding.btnCategoryImage.performClick()
        // The image category searches the whole drive and finds both pictures inside Pics, with a
        // drive-wide count.
        awaitScreen("images of the drive") { activity.shownNames() == listOf("cat.jpg", "dog.png") }
        assertEquals("全盘找到 2 项", activity.binding.tvSearchCountHint.text.toString())

        // A file the app deletes leaves the category index: the next tap lists what the drive holds
        activity.binding.btnSearchExit.performClick()
        activity.row("Pics").performClick()
        activity.row("cat.jpg").findViewById<View>(R.id.ivMore).performClick()
        latestDialog().findViewById<View>(R.id.actionDelete).performClick()
        latestDialog().findViewById<View>(R.id.btnDeleteConfirm).performClick()
        assertTrue(activity.awaitTask() is OperationState.Success)
        activity.onBackPressedDispatcher.onBackPressed()
        activity.row("big.txt")
        activity.binding.btnCategoryImage.performClick()
        awaitScreen("images left on the drive") { activity.shownNames() == listOf("dog.png") }
    }

    @Test
    fun phoneFoldersChosenInThePickerTakeImportsExportsAndExtracts() {
        val (activity, drive) = openOnDrive {
            File(it, "song.mp3").writeText("la")
            ZipOutputStream(File(it, "pack.zip").outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("a/b.txt")); zip.write("zipped".toByteArray()); zip.closeEntry()
            }
        }
        // Phone folders are served through FolderDocumentsProvider, whose document ids are paths
        // under root, for example root/Trip.
        val phone = temp.newFolder("phone")
        File(phone, "Trip/day1").mkdirs()
        File(phone, "Trip/day1/p.txt").writeText("photo")
        FolderDocumentsProvider.offer(phone)
        val tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root")
        // Answers the pending picker with the given tree URI, and fails the test if the request
        // was not ACTION_OPEN_DOCUMENT_TREE.
        fun answerPicker(uri: Uri) {
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }

        // import a whole folder
        activity.binding.btnQuickImport.performClick()
        chooseItem("文件夹")
        // Picking root/Trip imports that folder and everything below it, keeping the Trip/day1
        // structure on the drive.
        answerPicker(DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root/Trip"))
        assertTrue(activity.awaitTask() is OperationState.Success)
        assertEquals("photo", File(drive, "Trip/day1/p.txt").readText())
        idleScreenFor(2)

        // the save location is remembered, then exports go there
        shadowOf(activity).clickMenuItem(R.id.action_save_location)
        chooseItem(activity.getString(R.string.usb_choose_save_folder))
        answerPicker(tree)
        // The chosen tree is stored as the save location.
        assertEquals(tree, com.vellevio.module_usb_read_write.prefs.UsbSaveLocationPreferences.getSaveTreeUri(activity))
        activity.row("song.mp3").performLongClick()
        activity.binding.btnCopyToPhone.performClick()
        // The export menu offers the remembered location, so no picker is needed this time.
        chooseItem("本次导出到：")
        assertTrue(activity.awaitTask() is OperationState.Success)
        assertEquals("la", File(phone, "song.mp3").readText())
        idleScreenFor(2)

        // an archive extracted into a phone folder
        activity.row("pack.zip").performClick()
        chooseItem(activity.getString(R.string.usb_unzip_to_phone))
        answerPicker(tree)
        assertTrue(activity.awaitTask() is OperationState.Success)
        // The archive is extracted into a folder named pack inside the chosen phone tree.
        assertEquals("zipped", File(phone, "pack/a/b.txt").readText())
    }

    @Test
    fun duplicateCopyToAFolderAndFileInfo() {
        val (activity, drive) = openOnDrive { File(it, "a.txt").writeText("aa"); File(it, "Box").mkdir() }
        activity.row("a.txt").findViewById<View>(R.id.ivMore).performClick()
        // Duplicate adds a copy next to a.txt, so the root then holds three entries.
        latestDialog().findViewById<View>(R.id.actionDuplicate).performClick()
        assertTrue(activity.awaitTask() is OperationState.Success)
        assertEquals(3, drive.list()!!.size)
        idleScreenFor(2)

        activity.row("a.txt").performLongClick()
        shadowOf(activity).clickMenuItem(R.id.action_copy_to)
        // Copy-to opens a folder browser dialog listing the drive's folders.
        awaitScreen("destination list") { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        chooseItem("Box")
        // Inside Box, the first item leads back up a level, which shows the dialog has moved into
        // Box.
        awaitScreen("Box listed") { (latestDialog() as androidx.appcompat.app.AlertDialog).let { it.isShowing && it.listView.adapter.getItem(0).toString().contains("上一级") } }
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.awaitTask() is OperationState.Success)
        assertEquals("aa", File(drive, "Box/a.txt").readText())
        // Copying leaves the source in place.
        assertTrue(File(drive, "a.txt").exists())

        activity.row("a.txt").findViewById<View>(R.id.ivMore).performClick()
        latestDialog().findViewById<View>(R.id.actionInfo).performClick()
        assertTrue(dialogText(latestDialog()).contains("a.txt"))
        // The info dialog shows the name and the drive path.
        assertTrue(dialogText(latestDialog()).contains("路径：/a.txt"))
    }

    @Test
    fun recentTasksListTheirDetailsAndOfferARetry() {
        val (activity, drive) = openOnDrive { File(it, "x.txt").writeText("x") }
        // Deleting a path the drive does not hold ends as a failed task, and the recent-tasks line
        // starts with the failure label.
        activity.model.deleteSelected(listOf("/missing.txt"))
        assertTrue(activity.awaitTask() is OperationState.Failed)
        awaitScreen("recent task") { activity.binding.tvRecentTasks.text.startsWith("失败") }
        activity.binding.tvRecentTasks.performClick()
        // Picking the unfinished item opens the task details, which list each failed path followed
        // by its reason.
        chooseItem("未完成")
        val details = latestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialogText(details).contains("/missing.txt："))
        File(drive, "missing.txt").writeText("back")
        // Once the file exists again, the neutral button selects the failed paths again and opens
        // the delete confirmation for them.
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        awaitScreen("delete asked again") { activity.model.selectedPaths.value == setOf("/missing.txt") }
        assertTrue(latestDialog().findViewById<TextView>(R.id.tvDeleteDesc).text.contains("/missing.txt"))
    }

    @Test
    fun severalDrivesAreOfferedAndHelpIsShown() {
        drives = StandInDrive(temp.newFolder("drives"))
        UsbDriveManager.init(drives.context)
        drives.attach(1)
        val (_, second) = drives.attach(2)
        val activity = open()
        // With two drives attached, the screen asks which one to open, and choosing Drive 2 shows
        // the second folder's name.
        awaitScreen("picker") { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true }
        chooseItem("Drive 2")
        awaitScreen("second drive") { activity.binding.tvDeviceLabel.text == second.name }

        // The help menu opens a dialog holding the help title.
        shadowOf(activity).clickMenuItem(R.id.action_help)
        assertTrue(latestDialog().isShowing)
        assertTrue(dialogText(latestDialog()).contains(activity.getString(R.string.usb_help_title)))
    }

    @Test
    fun theSystemUsbModeBrowsesAndSearchesTheGrantedTreeReadOnly() {
        val (activity, _) = openOnDrive()
        val stick = temp.newFolder("stick")
        File(stick, "Music").mkdir(); File(stick, "Music/song.mp3").writeText("x"); File(stick, "readme.txt").writeText("r")
        // The stick folder is offered through FolderDocumentsProvider, and its root tree is
        // returned as the result of the system picker.
        FolderDocumentsProvider.offer(stick)
        shadowOf(activity).clickMenuItem(R.id.action_open_system_usb)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root")))
        awaitScreen("tree listed") { activity.shownNames() == listOf("Music", "readme.txt") }
        // The storage line shows the system USB hint in place of usage, and the add button is
        // hidden.
        assertEquals(activity.getString(R.string.usb_system_usb_hint), activity.binding.tvStorageInfo.text.toString())
        assertEquals(View.GONE, activity.binding.fabAdd.visibility)
        activity.row("Music").performClick()
        awaitScreen("inside") { activity.shownNames() == listOf("song.mp3") }

        shadowOf(activity).clickMenuItem(R.id.action_search)
        // Global scope searches the whole granted tree, even from inside Music.
        activity.binding.btnSearchScopeGlobal.performClick()
        activity.binding.etSearch.setText("read")
        awaitScreen("found in tree") { activity.shownNames() == listOf("readme.txt") }
    }
    @Test
    fun imagesGetThumbnailsAQuickPreviewAndAreSharedThroughTheFileProvider() {
        // A real 64 by 48 PNG encoded with the JVM's ImageIO, so the app has an image it can
        // decode.
        val png = java.io.ByteArrayOutputStream().also {
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
        val (activity, _) = openOnDrive { File(it, "pic.png").writeBytes(png) }
        val icon = activity.row("pic.png").findViewById<android.widget.ImageView>(R.id.ivFileIcon)
        // The row icon becomes a bitmap once the thumbnail has loaded.
        awaitScreen("thumbnail") { icon.drawable is android.graphics.drawable.BitmapDrawable }

        // Tapping an image opens a quick preview dialog, which shows the decoded bitmap.
        activity.row("pic.png").performClick()
        val preview = latestDialog()
        fun images(view: View): List<android.widget.ImageView> = when (view) {
            is android.widget.ImageView -> listOf(view)
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
            else -> emptyList()
        }
        awaitScreen("preview shown") { images(preview.window!!.decorView).any { it.drawable is android.graphics.drawable.BitmapDrawable } }
        // The neutral button shares the image through a chooser that wraps an ACTION_SEND intent.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL)
        awaitScreen("chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(UsbShareHelper.authority(activity), shared.authority)
        // The shared stream comes through the app's FileProvider authority and has exactly the
        // drive file's bytes.
        assertTrue(activity.contentResolver.openInputStream(shared)!!.use { it.readBytes() }.contentEquals(png))
    }

    @Test
    fun autoImportAsksForFilesWhenADriveIsReady() {
        val (activity, _) = openOnDrive()
        // Turning the switch on stores auto_import in the usb_file_manager preferences at once.
        activity.binding.switchAutoImport.isChecked = true
        assertTrue(activity.getSharedPreferences("usb_file_manager", android.content.Context.MODE_PRIVATE).getBoolean("auto_import", false))
        // The device of the ready drive is read so it can be detached and then announced again.
        val device = (UsbDriveManager.deviceState.value as com.vellevio.module_usb_read_write.model.UsbDeviceState.Ready).device
        drives.detach(device)
        awaitScreen("gone") { activity.binding.viewDisconnected.visibility == View.VISIBLE }
        drives.attach(1)
        drives.context.sendBroadcast(Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, device))
        // Once the drive is ready again, auto-import opens the document picker by itself.
        awaitScreen("picker asked") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }
    @Test
    fun aRunningTaskShowsItsProgressAndCanBeCancelled() {
        val (activity, drive) = openOnDrive()
        activity.model.createFolder("Later")
        // Only one idle runs, so the task is seen while still running: the task bar shows its
        // title and the quick actions are disabled.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.binding.viewTaskBar.visibility)
        assertEquals("正在新建文件夹 Later", activity.binding.tvTaskTitle.text.toString())
        assertFalse(activity.binding.btnQuickImport.isEnabled)
        // Cancelling ends the task as Failed with the cancel message, before the folder is made.
        activity.binding.btnCancelTask.performClick()
        assertEquals(OperationState.Failed("任务已取消"), activity.awaitTask())
        assertFalse(File(drive, "Later").exists())
        awaitScreen("recent task") { activity.binding.tvRecentTasks.text.toString() == "失败: 任务已取消" }

        // the session is free again for the next task
        idleScreenFor(2)
        activity.model.createFolder("Now")
        assertTrue(activity.awaitTask() is OperationState.Success)
        assertTrue(File(drive, "Now").isDirectory)
    }
}
