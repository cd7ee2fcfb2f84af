package com.vellevio.module_usb_read_write.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.task.UsbSession
import com.vellevio.module_usb_read_write.ui.adapter.UsbFileListAdapter
import com.lanrania.lib_base.utils.EdgeToEdgeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUsbFileManagerBinding
    private var externalExportJob: Job? = null
    private lateinit var fileAdapter: UsbFileListAdapter
    private lateinit var model: UsbFileManagerViewModel
    private var progressDialog: AlertDialog? = null
    private var pendingExportAfterSaveLocation: Boolean
        get() = model.pendingExportAfterSaveLocation
        set(value) { model.pendingExportAfterSaveLocation = value }
    private var pendingExtractFile: UsbFileInfo?
        get() = model.pendingExtractFile
        set(value) { model.pendingExtractFile = value }

    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) {
                // A cancelled picker must clear the pending import, or a later result would copy
                // into its stale destination.
                model.cancelPendingImport()
                return@registerForActivityResult
            }
            // The destination is consumed once. If none is pending, the result is ignored.
            val destination = model.consumeImportDestination() ?: return@registerForActivityResult
            // The permission is taken before the copy starts.
            persistImportPermission(uri)
            model.copyFilesFromPhone(this, listOf(uri), destination)
        }

    private val multiFilePickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            if (uris.isEmpty()) {
                model.cancelPendingImport()
                return@registerForActivityResult
            }
            val destination = model.consumeImportDestination() ?: return@registerForActivityResult
            // Permission is taken for each picked document before the batch copy.
            uris.forEach { persistImportPermission(it) }
            model.copyFilesFromPhone(this, uris, destination)
        }

    private val folderPickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri == null) {
                model.cancelPendingImport()
                return@registerForActivityResult
            }
            val destination = model.consumeImportDestination() ?: return@registerForActivityResult
            persistImportPermission(uri)
            model.copyFolderFromPhone(this, uri, destination)
        }

    private val saveTreeLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri != null) {
                // Read the pending flag and items, then clear them before anything else, so a
                // later picker result can never reuse a stale export request.
                val shouldExport = pendingExportAfterSaveLocation
                pendingExportAfterSaveLocation = false
                val pendingItems = model.pendingExportItems
                model.pendingExportItems = emptyList()
                // The third argument is true only when this picker was opened just to choose a
                // location, with no export waiting.
                val saved = model.onSaveTreeUriSelected(this, uri, !shouldExport)
                if (saved && shouldExport) {
                    // Export only if items were captured and their generation is still current;
                    // otherwise the selection changed while the picker was open.
                    if (pendingItems.isNotEmpty() && model.isCurrentInteraction(model.pendingExportGeneration)) {
                        model.copySelectedToPhone(this, uri, pendingItems)
                    } else {
                        Toast.makeText(this, "原选择已失效，请重新选择要导出的文件", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Cancelling the picker drops any waiting export, so the next location choice will
                // not trigger it.
                pendingExportAfterSaveLocation = false
                model.pendingExportItems = emptyList()
            }
        }

    private val systemUsbTreeLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri != null) model.openSystemUsbTree(this, uri)
        }

    private val extractTreeLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            val file = pendingExtractFile
            // Cleared before the null check, so a cancelled picker also drops the waiting archive.
            pendingExtractFile = null
            if (uri != null && file != null) {
                model.extractArchiveToPhone(this, uri, file)
            }
        }

    override fun onResume() {
        super.onResume()
        // Posted so these bar settings run after the current setup work and override earlier
        // styling.
        window.decorView.post {
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
            window.statusBarColor = Color.parseColor("#071F19")
            window.navigationBarColor = Color.parseColor("#071F19")
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialised before the session attaches and before host listening starts at the end of
        // onCreate.
        UsbDriveManager.init(applicationContext)
        binding = ActivityUsbFileManagerBinding.inflate(layoutInflater)
        model = UsbSession.attach(applicationContext)
        // Only a saved key overrides the model's flag; otherwise the value already held by the
        // model is kept.
        if (savedInstanceState?.containsKey("usb.export_picker") == true) {
            pendingExportAfterSaveLocation = savedInstanceState.getBoolean("usb.export_picker")
        }
        model.loadExperiencePreferences(this)
        setContentView(binding.root)
        EdgeToEdgeUtils.applySystemBarInsets(this, binding.root)

        setupToolbar()
        setupRecyclerView()
        setupClickListeners()
        binding.tvRecentTasks.setOnClickListener {
            // Snapshot taken at click time; the item index below refers to this list, not to later
            // updates.
            val tasks = model.recentTasks.value
            val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            val dialog = MaterialAlertDialogBuilder(
                this,
                R.style.Theme_UsbFileManager_Dialog,
            )
                .setTitle("最近 20 条文件任务")
                .setPositiveButton("关闭", null)
            if (tasks.isEmpty()) {
                dialog.setMessage("暂无任务记录")
            } else {
                dialog.setItems(
                    tasks.map { task ->
                        "${dateFormat.format(Date(task.timestamp))} · ${if (task.success) "完成" else "未完成"}\n${task.message}"
                    }.toTypedArray(),
                ) { _, index ->
                    val task = tasks[index]
                    MaterialAlertDialogBuilder(
                        this,
                        R.style.Theme_UsbFileManager_Dialog,
                    )
                        .setTitle("任务详情")
                        .setMessage(task.message + "\n\n" + task.details.joinToString("\n"))
                        .setPositiveButton("关闭", null)
                        .apply {
                            // Retry is only offered for the newest task
                            if (index == 0 && model.canRetryFailed) {
                                setNeutralButton("重试失败项") { _, _ ->
                                    if (model.recentTasks.value.firstOrNull() == task) {
                                        model.retryFailed()
                                    } else {
                                        Toast.makeText(this@UsbFileManagerActivity, "任务已更新，请重新打开最新记录", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                        .show()
                }
            }
            dialog.show()
        }
        setupSearchBar()
        setupBackPress()
        observeViewModel()
        UsbDriveManager.startUsbHostListening()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so the flag is part of the saved state.
        outState.putBoolean("usb.export_picker", pendingExportAfterSaveLocation)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Pairs with the attach in onCreate.
        UsbSession.detach()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_usb_file_manager, menu)
        return true
    }

}
