/*
 * Hosts a USB drive file browser whose state lives in a UsbFileManagerViewModel taken from
 * UsbSession, not created by the activity. Flows from that model are collected while the activity
 * is started and rendered into page views, the file list, breadcrumbs, search, selection, and the
 * task bar. Taps go back to the model or to UsbDriveManager. System document pickers are
 * registered as result launchers, and the state needed to finish an interaction after a picker
 * returns is kept in the model, such as the pending export flag and items, the archive to extract,
 * and the import destination. Many dialogs capture model.interactionGeneration when they open and
 * recheck it with isCurrentInteraction before acting, so a dialog left over from an earlier
 * selection does nothing. Most entry points first call blockIfOperationRunning, which shows a
 * toast and stops while a file task is running.
 */
package com.vellevio.module_usb_read_write.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrania.lib_base.utils.EdgeToEdgeUtils
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.audio.AudioFormats
import com.vellevio.module_usb_read_write.audio.UsbAudioPlayerActivity
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.prefs.UsbSaveLocationPreferences
import com.vellevio.module_usb_read_write.preview.UsbPreviewActivity
import com.vellevio.module_usb_read_write.share.UsbShareHelper
import com.vellevio.module_usb_read_write.task.UsbSession
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.FileTypeFilter
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.PageState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.SearchScope
import com.vellevio.module_usb_read_write.ui.adapter.UsbFileListAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class UsbFileManagerActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityUsbFileManagerBinding
    /**
     * Coroutine that exports one USB file to the cache before opening or sharing it.
     * exportAndLaunch will not start a second export while this one is still active, so only one
     * export runs at a time.
     */
    private var externalExportJob: Job? = null
    private lateinit var fileAdapter: UsbFileListAdapter
    internal lateinit var model: UsbFileManagerViewModel
    /**
     * Dialog built by showOrUpdateProgressDialog. In each branch it handles, updateOperationState
     * dismisses this dialog and clears the reference, so no progress dialog survives a change of
     * operation state.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Delegates to the model so the value outlives this activity instance. onSaveInstanceState
     * also writes it under "usb.export_picker", and onCreate reads it back, so the flag survives
     * recreation while the folder picker is open.
     */
    private var pendingExportAfterSaveLocation: Boolean
        get() = model.pendingExportAfterSaveLocation
        set(value) { model.pendingExportAfterSaveLocation = value }
    /**
     * Archive waiting for extractTreeLauncher to return a phone folder. It is stored in the model
     * for the same reason as the export flag: the picker result can arrive in a new activity
     * instance.
     */
    private var pendingExtractFile: UsbFileInfo?
        get() = model.pendingExtractFile
        set(value) { model.pendingExtractFile = value }

    /**
     * The result of the permission request is ignored. The file operation that triggered the
     * request goes on whether or not notifications are allowed.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * Single-file import. A null Uri means the picker was dismissed, so the import that the model
     * prepared is cancelled instead of being left pending.
     */
    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null) {
                model.cancelPendingImport()
                return@registerForActivityResult
            }
            // Takes the USB folder chosen when the import was requested. If the model has none,
            // the picked file is dropped without copying.
            val destination = model.consumeImportDestination() ?: return@registerForActivityResult
            // Asks for a persistable read grant before copying. persistImportPermission ignores
            // any failure, so the copy starts either way.
            persistImportPermission(uri)
            model.copyFilesFromPhone(this, listOf(uri), destination)
        }

    private val multiFilePickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            if (uris.isEmpty()) {
                // For the multi-file picker an empty list is the cancel signal, handled the same
                // way as a null Uri from the single-file picker.
                model.cancelPendingImport()
                return@registerForActivityResult
            }
            val destination = model.consumeImportDestination() ?: return@registerForActivityResult
            // A grant is requested for each picked Uri before the whole list goes to the copy in
            // one call.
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
            // The picked tree Uri goes to copyFolderFromPhone instead of copyFilesFromPhone, so
            // the folder is imported as a whole.
            persistImportPermission(uri)
            model.copyFolderFromPhone(this, uri, destination)
        }

    /**
     * One picker serves two flows: choosing the default save folder, and an export that first
     * needs a folder. pendingExportAfterSaveLocation tells them apart; showExportLocationChooser
     * sets it, and showSaveLocationChooser clears it.
     */
    private val saveTreeLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri != null) {
                // The flag and the captured items are read and cleared before anything else, so a
                // later result from this launcher cannot repeat the same export.
                val shouldExport = pendingExportAfterSaveLocation
                pendingExportAfterSaveLocation = false
                val pendingItems = model.pendingExportItems
                model.pendingExportItems = emptyList()
                // The last argument is true only when the picker came from the save-location
                // chooser. The Boolean it returns decides whether the export below goes on.
                val saved = model.onSaveTreeUriSelected(this, uri, !shouldExport)
                if (saved && shouldExport) {
                    // The export resumes only if items were captured and the generation stored at
                    // launch still matches. Example: the user picks three files, opens the picker,
                    // and the selection changes before a folder is chosen; the generations differ,
                    // so a toast asks the user to choose again instead of exporting.
                    if (pendingItems.isNotEmpty() && model.isCurrentInteraction(model.pendingExportGeneration)) {
                        model.copySelectedToPhone(this, uri, pendingItems)
                    } else {
                        Toast.makeText(this, "原选择已失效，请重新选择要导出的文件", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // A cancelled picker drops the pending export state, so the next use of this
                // launcher is not mistaken for an export.
                pendingExportAfterSaveLocation = false
                model.pendingExportItems = emptyList()
            }
        }

    /**
     * A picked tree is passed to openSystemUsbTree. Cancelling the picker does nothing.
     */
    private val systemUsbTreeLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            if (uri != null) model.openSystemUsbTree(this, uri)
        }

    private val extractTreeLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            val file = pendingExtractFile
            // The pending archive is cleared before the Uri is checked, so cancelling the picker
            // also forgets it.
            pendingExtractFile = null
            if (uri != null && file != null) {
                model.extractArchiveToPhone(this, uri, file)
            }
        }

    override fun onResume() {
        super.onResume()
        // Posted to the decor view, so the block runs after onResume returns. It sets fixed
        // colours for both bars and turns off light appearance for both.
        window.decorView.post {
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
            window.statusBarColor = Color.parseColor("#071F19")
            window.navigationBarColor = Color.parseColor("#071F19")
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager is initialised before the session is attached and before any listener can
        // reach it.
        UsbDriveManager.init(applicationContext)
        binding = ActivityUsbFileManagerBinding.inflate(layoutInflater)
        // The model comes from UsbSession rather than a ViewModel provider, and onDestroy pairs
        // this call with UsbSession.detach.
        model = UsbSession.attach(applicationContext)
        // On recreation the saved flag overwrites the model's value. A bundle without the key
        // leaves the model's value unchanged.
        if (savedInstanceState?.containsKey("usb.export_picker") == true) {
            pendingExportAfterSaveLocation = savedInstanceState.getBoolean("usb.export_picker")
        }
        // Preferences are loaded before the content view is set and before the observers start.
        model.loadExperiencePreferences(this)
        setContentView(binding.root)
        EdgeToEdgeUtils.applySystemBarInsets(this, binding.root)

        setupToolbar()
        setupRecyclerView()
        setupClickListeners()
        // Shows the recent task records, each with a timestamp in MM-dd HH:mm format and a done or
        // not-done label above its message. Tapping a row opens that record's message followed by
        // its detail lines.
        binding.tvRecentTasks.setOnClickListener {
            val tasks = model.recentTasks.value
            val dateFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            val dialog = MaterialAlertDialogBuilder(
                this,
                R.style.Theme_UsbFileManager_Dialog,
            )
                .setTitle("最近 20 条文件任务")
                .setPositiveButton("关闭", null)
            // With no records the dialog shows a message instead of an empty list.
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
                                // Retry is checked again when tapped: it runs only if the newest
                                // record is still the one that was opened. If a new task arrived
                                // in the meantime, a toast asks the user to reopen the list.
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
        // Called last in onCreate, after every listener and observer has been set up.
        UsbDriveManager.startUsbHostListening()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only this flag goes into the bundle; the other pending state is already held by the
        // model.
        outState.putBoolean("usb.export_picker", pendingExportAfterSaveLocation)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Detaching comes before super.onDestroy. The model's lifetime is handled by UsbSession,
        // not by this activity.
        UsbSession.detach()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_usb_file_manager, menu)
        return true
    }

    /**
     * Visibility depends on page state, search, selection, system file mode, and whether a task is
     * running. onList covers FILE_LIST and LOADING. Example: in selection mode on the file list
     * with no task running, copy-to and move-to appear; duplicate also appears unless search is
     * open.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val state = model.pageState.value
        val onList = state == UsbFileManagerViewModel.PageState.FILE_LIST ||
            state == UsbFileManagerViewModel.PageState.LOADING
        val systemMode = model.isSystemFileMode
        val inSearch = model.isSearchMode.value
        val opRunning = model.isOperationRunning()
        menu.findItem(R.id.action_search)?.isVisible = onList && !inSearch && !opRunning
        menu.findItem(R.id.action_sort)?.isVisible = onList && !inSearch && !opRunning
        menu.findItem(R.id.action_eject)?.isVisible =
            onList && !inSearch && !systemMode && !model.isOperationRunning()
        menu.findItem(R.id.action_save_location)?.isVisible =
            onList && !inSearch && !systemMode && !opRunning
        // Help is always visible. Opening the system USB tree depends only on no task running,
        // whatever the page.
        menu.findItem(R.id.action_help)?.isVisible = true
        val selection = model.isSelectionMode.value
        menu.findItem(R.id.action_copy_to)?.isVisible = onList && selection && !systemMode && !opRunning
        menu.findItem(R.id.action_move_to)?.isVisible = onList && selection && !systemMode && !opRunning
        menu.findItem(R.id.action_duplicate)?.isVisible =
            onList && selection && !inSearch && !systemMode && !opRunning
        menu.findItem(R.id.action_refresh)?.isVisible = onList && !inSearch && !opRunning
        menu.findItem(R.id.action_open_system_usb)?.isVisible = !opRunning
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While a task runs, every item except help is swallowed with a toast and reported as
        // handled, so no action starts in the middle of a task.
        if (model.isOperationRunning() && item.itemId != R.id.action_help) {
            showOperationRunningToast()
            return true
        }
        return when (item.itemId) {
            R.id.action_search -> { model.enterSearchMode(); true }
            R.id.action_sort -> { showSortDialog(); true }
            R.id.action_eject -> { model.safeDismount(); true }
            R.id.action_duplicate -> {
                model.duplicateSelected()
                true
            }
            R.id.action_copy_to -> { showUsbDestinationChooser(false); true }
            R.id.action_move_to -> { showUsbDestinationChooser(true); true }
            R.id.action_save_location -> { showSaveLocationChooser(); true }
            R.id.action_refresh -> { model.refreshCurrentView(); true }
            R.id.action_open_system_usb -> {
                systemUsbTreeLauncher.launch(null)
                true
            }
            R.id.action_help -> { showHelpDialog(); true }
            // This item is not touched in onPrepareOptionsMenu, so its visibility comes from the
            // menu resource.
            R.id.action_toggle_view -> { model.toggleGridMode(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Set through the action bar, so the activity's own title, applied after onCreate, does not
        // replace the titles the page renderers set.
        supportActionBar?.title = binding.toolbar.title
        // The toolbar's up arrow goes through the same handler as the system back key.
        binding.toolbar.setNavigationOnClickListener {
            handleBackPress()
        }
    }

    private fun setupRecyclerView() {
        // The adapter gets four callbacks: a thumbnail loader, click, long click, and the
        // more-menu. The list starts in linear mode with a divider; applyLayoutMode changes this
        // later.
        fileAdapter = UsbFileListAdapter(
            this,
            { path ->
                // No thumbnails while browsing through the system document tree
                if (model.isSystemFileMode) null else UsbDriveManager.decodeThumbnail(path)
            },
            { file -> handleFileClick(file) },
            { file -> handleFileLongClick(file) },
            { anchor, file -> showFileMoreMenu(anchor, file) }
        )
        binding.rvFiles.adapter = fileAdapter
        binding.rvFiles.layoutManager = LinearLayoutManager(this)
        binding.rvFiles.addItemDecoration(DividerItemDecoration(binding.rvFiles.context, DividerItemDecoration.VERTICAL))
    }

    internal fun applyLayoutMode(grid: Boolean) {
        val rv = binding.rvFiles
        if (grid) {
            // Columns are screenWidthDp / 160, with a floor of 2. Example: 411 dp gives 2 columns
            // and 800 dp gives 5.
            val columns = (resources.configuration.screenWidthDp / 160).coerceAtLeast(2)
            rv.layoutManager = GridLayoutManager(this, columns)
            // All decorations are removed before switching, so repeated calls never stack
            // dividers. Grid mode adds none, and list mode adds back a single divider.
            while (rv.itemDecorationCount > 0) rv.removeItemDecorationAt(0)
            fileAdapter.setGridMode(true)
        } else {
            rv.layoutManager = LinearLayoutManager(this)
            while (rv.itemDecorationCount > 0) rv.removeItemDecorationAt(0)
            rv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            fileAdapter.setGridMode(false)
        }
    }

    private fun setupClickListeners() {
        // ── 底栏顶部折叠开关：点击切换完整菜单显隐 ──
        binding.toggleTransferOptions.setOnClickListener {
            // The panel counts as expanding whenever it is not VISIBLE. The button text changes
            // along with it.
            val expanding = binding.transferOptions.visibility != View.VISIBLE
            binding.transferOptions.visibility = if (expanding) View.VISIBLE else View.GONE
            binding.toggleTransferOptions.text = if (expanding) {
                "收起分类与选项  ⌃"
            } else {
                "分类与接入选项  ⌄"
            }
        }

        // ── 顶栏图标/按钮 ──
        binding.btnRetry.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            model.retryDirectory()
        }
        // 首页（loading）独立取消按钮
        binding.btnCancelTask.setOnClickListener { model.cancelOperation() }
        binding.btnOpenSystemUsb.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            systemUsbTreeLauncher.launch(null)
        }
        binding.btnRequestPermission.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            UsbDriveManager.requestPermission()
        }

        // ── DISCONNECTED 页 ──
        binding.btnDisconnectedRetry.setOnClickListener { retryBtn ->
            if (blockIfOperationRunning()) return@setOnClickListener
            // After asking the manager to rescan, the result is checked 800 ms later. The snackbar
            // appears only if the page is still DISCONNECTED and the activity is not finishing.
            UsbDriveManager.refreshUsbDevice()
            retryBtn.postDelayed({
                if (!isFinishing && model.pageState.value == UsbFileManagerViewModel.PageState.DISCONNECTED) {
                    Snackbar.make(binding.root, R.string.usb_disconnect_still_missing, Snackbar.LENGTH_LONG).show()
                }
            }, 800)
        }
        binding.btnDisconnectedHelp.setOnClickListener { showHelpDialog() }

        // 安全弹出按钮
        binding.btnSafeEject.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            model.safeDismount()
        }

        // ── 操作栏 ──
        // 全选 / 取消全选
        binding.btnSelectAll.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            // When every item is already selected, the button leaves selection mode entirely
            // rather than just clearing the selection.
            if (model.allSelected) model.exitSelectionMode() else model.selectAll()
        }
        binding.btnCut.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            model.cutSelected()
        }
        binding.btnCopyToPhone.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            showExportLocationChooser()
        }
        binding.btnDelete.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            model.requestDelete()
        }
        binding.btnPaste.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            model.pasteFiles()
        }
        binding.btnClearClipboard.setOnClickListener { model.clearClipboard() }

        // ── 快捷操作卡片 ──
        // 第一行：导入、导出
        binding.btnQuickImport.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            showImportChooser()
        }
        binding.btnQuickExport.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            // Quick export only enters selection mode with a hint. The export itself starts from
            // btnCopyToPhone once items are chosen.
            model.enterSelectionMode()
            Toast.makeText(this, R.string.usb_select_files_to_export, Toast.LENGTH_SHORT).show()
        }
        // 第二行：新建、保存地址
        binding.btnQuickNew.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            showCreateChooser()
        }
        binding.btnQuickSaveLocation.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            showSaveLocationChooser()
        }

        // ── 自动导入开关（用 isChecked 与状态对比避免重复回调）──
        binding.switchAutoImport.setOnCheckedChangeListener { _, isChecked ->
            if (model.autoImportEnabled.value != isChecked) {
                model.setAutoImportEnabled(this, isChecked)
            }
        }

        // ── 分类导航按钮（顺序：图片/视频/文档/音乐/压缩包）──
        binding.btnCategoryImage.setOnClickListener { showCategoryFiles(FileTypeFilter.IMAGE) }
        binding.btnCategoryVideo.setOnClickListener { showCategoryFiles(FileTypeFilter.VIDEO) }
        binding.btnCategoryDoc.setOnClickListener { showCategoryFiles(FileTypeFilter.DOC) }
        binding.btnCategoryAudio.setOnClickListener { showCategoryFiles(FileTypeFilter.AUDIO) }
        binding.btnCategoryArchive.setOnClickListener { showCategoryFiles(FileTypeFilter.ARCHIVE) }

        // ── FAB：导入文件 ──
        binding.fabAdd.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            showImportChooser()
        }
    }

    /**
     * 分类按钮点击：扫描完成立即展示结果，扫描中提示稍候，未扫描时触发全局搜索。
     */
    private fun showCategoryFiles(filter: FileTypeFilter) {
        // Category browsing is refused while a task runs, and also in system file mode.
        if (blockIfOperationRunning()) return

        if (model.isSystemFileMode) {
            Toast.makeText(this, R.string.usb_system_mode_readonly_hint, Toast.LENGTH_SHORT).show()
            return
        }

        // A category missing from the map counts as empty.
        val files = model.categoryFiles.value[filter] ?: emptyList()

        if (model.categoriesLoaded.value) {
            // 扫描完成：进入全局搜索模式并叠加该分类过滤
            model.enterSearchMode()
            model.setSearchScope(SearchScope.GLOBAL)
            model.setFileTypeFilter(filter)
            // Scope and filter are set before the scan results are injected, so the results are
            // shown under the global scope with this filter, and no new search starts.
            model.injectGlobalSearchResults(files)
        } else {
            if (model.isCategoryScanning.value) {
                // 正在扫描中：显示提示
                Toast.makeText(this, "正在扫描中，请稍候…", Toast.LENGTH_SHORT).show()
            } else {
                // 未开始扫描：进入搜索并立即启动全局搜索
                model.enterSearchMode()
                model.setSearchScope(SearchScope.GLOBAL)
                model.setFileTypeFilter(filter)
                model.triggerGlobalSearchForCategory()
            }
        }
    }

    // ── 搜索栏 ──
    private fun setupSearchBar() {
        binding.btnSearchExit.setOnClickListener { model.exitSearchMode() }
        binding.ivSearchClear.setOnClickListener {
            binding.etSearch.text.clear()
            model.updateSearchQuery("")
        }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Every edit pushes the full query to the model. The clear icon is shown only
                // while there is text.
                val query = s?.toString().orEmpty()
                binding.ivSearchClear.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
                model.updateSearchQuery(query)
            }
        })
        // 软键盘搜索按钮：收起键盘
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                true
            } else false
        }

        // 范围切换
        binding.btnSearchScopeLocal.setOnClickListener {
            // The scope buttons are recoloured right away from the tapped value, without waiting
            // for a flow to emit.
            model.setSearchScope(SearchScope.LOCAL)
            updateSearchScopeButtons(SearchScope.LOCAL)
        }
        binding.btnSearchScopeGlobal.setOnClickListener {
            model.setSearchScope(SearchScope.GLOBAL)
            updateSearchScopeButtons(SearchScope.GLOBAL)
        }

        // 类型过滤
        binding.btnFilterAll.setOnClickListener { model.setFileTypeFilter(FileTypeFilter.ALL) }
        binding.btnFilterImage.setOnClickListener { model.setFileTypeFilter(FileTypeFilter.IMAGE) }
        binding.btnFilterVideo.setOnClickListener { model.setFileTypeFilter(FileTypeFilter.VIDEO) }
        binding.btnFilterAudio.setOnClickListener { model.setFileTypeFilter(FileTypeFilter.AUDIO) }
        binding.btnFilterDoc.setOnClickListener { model.setFileTypeFilter(FileTypeFilter.DOC) }
        binding.btnFilterArchive.setOnClickListener { model.setFileTypeFilter(FileTypeFilter.ARCHIVE) }
    }

    // ── 返回键拦截 ──
    private fun setupBackPress() {
        // The callback is bound to this activity's lifecycle. Every back press goes to
        // handleBackPress, which finishes the activity itself when there is nowhere to go back.
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    // ── 观察 ViewModel ──
    private fun observeViewModel() {
        // Collection runs only while the activity is at least STARTED. It stops on stop and begins
        // again on the next start, so each collector re-renders when the activity returns.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { model.pageState.collect { updatePageState(it) } }
                launch { model.isSearchMode.collect { updateSearchMode(it) } }
                launch { model.visibleFiles.collect { updateVisibleFiles(it) } }
                launch { model.deviceInfo.collect { updateDeviceInfo(it) } }
                launch { model.breadcrumbs.collect { updateBreadcrumb(it) } }
                launch { model.operationState.collect { updateOperationState(it) } }
                launch { model.clipboard.collect { updatePasteBanner(it) } }
                launch { model.errorMessage.collect { binding.tvErrorMessage.text = it.orEmpty() } }
                launch {
                    // The search spinner stays visible while either a global search or a category
                    // scan is running.
                    combine(model.isGlobalSearching, model.isCategoryScanning) { searching, scanning -> searching || scanning }
                        .collect { binding.progressSearching.isVisible = it }
                }
                launch {
                    // Selection mode and selected paths are combined into one pair, so the
                    // selection UI and the adapter always receive matching values.
                    combine(model.isSelectionMode, model.selectedPaths, Boolean::pairWithSelection).collect { (mode, paths) ->
                        updateSelectionUI(mode, paths.size)
                        fileAdapter.updateSelectionState(paths, mode)
                    }
                }
                launch { collectRecentTasks() }
                launch { collectFileTypeFilter() }
                launch { collectGridMode() }
                launch { collectAutoImportEnabled() }
                // Badge values are handed to a SearchBadgeCollector built on this activity.
                launch { model.searchBadge.collect(SearchBadgeCollector(this@UsbFileManagerActivity)) }
                launch { handleUiEvents() }
            }
        }
    }

    /**
     * Each crumb passes its own full path and index. The view argument is not read here.
     */
    private fun onBreadcrumbClicked(index: Int, crumbs: List<String>, path: String, view: View) {
        // The last crumb is the folder already shown.
        if (index == crumbs.lastIndex || blockIfOperationRunning()) return
        model.navigateToBreadcrumb(index, path)
    }

    private fun scrollBreadcrumbToEnd() {
        // Scrolls to the right edge so the deepest crumb stays in view.
        binding.scrollBreadcrumb.fullScroll(View.FOCUS_RIGHT)
    }

    // =========================================================================
    // 页面状态管理
    // =========================================================================

    private fun updatePageState(state: UsbFileManagerViewModel.PageState) {
        // 状态UI显示/隐藏
        binding.viewDisconnected.isVisible = state == UsbFileManagerViewModel.PageState.DISCONNECTED
        // Exactly one status view matches each of these five states; FILE_LIST shows none of them.
        // The list and the empty views below are chosen from the current file count.
        binding.viewConnecting.isVisible = state == UsbFileManagerViewModel.PageState.CONNECTING
        binding.viewPermissionDenied.isVisible = state == UsbFileManagerViewModel.PageState.PERMISSION_DENIED
        binding.viewLoading.isVisible = state == UsbFileManagerViewModel.PageState.LOADING
        binding.viewError.isVisible = state == UsbFileManagerViewModel.PageState.ERROR

        // 列表/空状态根据文件数量精细化显示
        val hasFiles = model.visibleFiles.value.isNotEmpty()
        val isFileListState = state == UsbFileManagerViewModel.PageState.FILE_LIST

        binding.rvFiles.isVisible =
            isFileListState && hasFiles
        binding.viewEmptyFolder.isVisible =
            isFileListState && !hasFiles && !model.isSearchMode.value
        // Here only a non-blank query counts as search content. updateVisibleFiles also counts
        // category view mode.
        binding.viewSearchEmpty.isVisible =
            isFileListState && !hasFiles && model.isSearchMode.value && model.searchQuery.value.isNotBlank()

        // 设备信息卡片 / 快捷操作 / 最近任务区域
        val showDeviceInfo = isFileListState || state == UsbFileManagerViewModel.PageState.LOADING
        binding.cardDeviceInfo.isVisible = showDeviceInfo && !model.isSearchMode.value
        binding.viewQuickActions.isVisible = showDeviceInfo && !model.isSearchMode.value
        binding.viewRecentTasks.isVisible = showDeviceInfo && !model.isSearchMode.value

        // 面包屑导航
        binding.scrollBreadcrumb.isVisible = showDeviceInfo && !model.isSearchMode.value
        binding.dividerBreadcrumb.isVisible = showDeviceInfo && !model.isSearchMode.value

        // 搜索栏
        binding.viewSearchBar.isVisible = model.isSearchMode.value

        // 系统文件模式下部分区域隐藏
        val isSystemMode = model.isSystemFileMode
        // These read the visibility set just above, so this second pass only hides the views in
        // system file mode; it never shows them.
        binding.viewQuickActions.isVisible = binding.viewQuickActions.isVisible && !isSystemMode
        binding.viewRecentTasks.isVisible = binding.viewRecentTasks.isVisible && !isSystemMode

        // FAB：文件列表状态且非选择模式且非搜索模式且非系统文件模式时显示
        binding.fabAdd.isVisible = isFileListState && !model.isSelectionMode.value && !model.isSearchMode.value && !isSystemMode

        // 工具栏标题
        binding.toolbar.title = when {
            model.isSearchMode.value ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_search)
            state == UsbFileManagerViewModel.PageState.DISCONNECTED ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_file_manager_title)
            state == UsbFileManagerViewModel.PageState.CONNECTING ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_connecting_title)
            state == UsbFileManagerViewModel.PageState.PERMISSION_DENIED ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_permission_denied_title)
            state == UsbFileManagerViewModel.PageState.ERROR ->
                getString(com.vellevio.module_usb_read_write.R.string.usb_error_title)
            else -> buildToolbarTitle()
        }

        // Invalidating the menu makes onPrepareOptionsMenu recompute item visibility for the new
        // state.
        invalidateOptionsMenu()
    }

    /**
     * 更新操作运行态下的交互按钮。
     *
     * 任务执行时列表、导航、快捷入口、分类入口与选择模式的操作统一禁用并变暗；
     * 复制到手机按钮还需存在已选中项才可用。
     */
    private fun updateOperationInteractivity(operationRunning: Boolean) {
        val enabled = !operationRunning
        binding.rvFiles.isEnabled = enabled
        binding.scrollBreadcrumb.isEnabled = enabled
        binding.btnQuickImport.isEnabled = enabled
        binding.btnQuickExport.isEnabled = enabled
        binding.btnQuickNew.isEnabled = enabled
        binding.btnQuickSaveLocation.isEnabled = enabled
        binding.btnSelectAll.isEnabled = enabled
        binding.btnCut.isEnabled = enabled
        // Copy-to-phone also needs a non-empty selection, the same rule updateSelectionUI applies.
        binding.btnCopyToPhone.isEnabled = enabled && model.selectedPaths.value.isNotEmpty()
        binding.btnDelete.isEnabled = enabled
        binding.btnPaste.isEnabled = enabled
        binding.fabAdd.isEnabled = enabled
        binding.btnCategoryImage.isEnabled = enabled
        binding.btnCategoryVideo.isEnabled = enabled
        binding.btnCategoryDoc.isEnabled = enabled
        binding.btnCategoryAudio.isEnabled = enabled
        binding.btnCategoryArchive.isEnabled = enabled

        // Disabled controls are dimmed to 0.45. btnSelectAll is disabled above but is not in this
        // list, so it keeps full opacity.
        val alpha = if (enabled) 1.0f else 0.45f
        listOf(
            binding.btnQuickImport,
            binding.btnQuickExport,
            binding.btnQuickNew,
            binding.btnQuickSaveLocation,
            binding.btnCategoryImage,
            binding.btnCategoryVideo,
            binding.btnCategoryDoc,
            binding.btnCategoryAudio,
            binding.btnCategoryArchive,
            binding.btnCut,
            binding.btnCopyToPhone,
            binding.btnDelete,
            binding.btnPaste,
            binding.fabAdd
        ).forEach { it.alpha = alpha }

        invalidateOptionsMenu()
    }

    /**
     * Returns true when the caller must stop; the toast is shown here, so callers only need to
     * return.
     */
    private fun blockIfOperationRunning(): Boolean {
        if (!model.isOperationRunning()) return false
        showOperationRunningToast()
        return true
    }

    /**
     * The one message shown for every blocked action, from this check and from
     * onOptionsItemSelected.
     */
    private fun showOperationRunningToast() {
        Toast.makeText(this, "当前有任务进行中，请等待完成后再操作", Toast.LENGTH_SHORT).show()
    }

    private fun updateSearchMode(inSearch: Boolean) {
        // Mirrors the visibility rules in updatePageState, so the result is the same whichever
        // flow emits last.
        val showFileList = model.pageState.value == PageState.FILE_LIST || model.pageState.value == PageState.LOADING
        binding.viewSearchBar.visibility = if (inSearch) View.VISIBLE else View.GONE
        binding.cardDeviceInfo.visibility = if (showFileList && !inSearch) View.VISIBLE else View.GONE
        binding.viewQuickActions.visibility = if (showFileList && !inSearch) View.VISIBLE else View.GONE
        binding.viewRecentTasks.visibility = if (showFileList && !inSearch) View.VISIBLE else View.GONE
        binding.scrollBreadcrumb.visibility = if (showFileList && !inSearch) View.VISIBLE else View.GONE
        binding.dividerBreadcrumb.visibility = if (showFileList && !inSearch) View.VISIBLE else View.GONE
        val isSystemMode = model.isSystemFileMode
        // Quick actions and recent tasks are never shown in system file mode
        binding.viewQuickActions.visibility = if (binding.viewQuickActions.visibility == View.VISIBLE && !isSystemMode) View.VISIBLE else View.GONE
        binding.viewRecentTasks.visibility = if (binding.viewRecentTasks.visibility == View.VISIBLE && !isSystemMode) View.VISIBLE else View.GONE
        // Unlike the device card, the FAB needs FILE_LIST itself; LOADING is not enough.
        binding.fabAdd.visibility = if (!inSearch && model.isSelectionMode.value == false &&
            model.pageState.value == PageState.FILE_LIST && !isSystemMode) View.VISIBLE else View.GONE
        // On other pages the status title set by updatePageState is left alone.
        if (inSearch || showFileList) {
            binding.toolbar.title = if (inSearch) getString(R.string.usb_search) else buildToolbarTitle()
        }

        // Entering search focuses the field, opens the keyboard, and recolours the scope buttons.
        // Leaving clears the field, which also fires the text watcher and sends an empty query to
        // the model.
        if (inSearch) {
            binding.etSearch.requestFocus()
            showKeyboard(binding.etSearch)
            updateSearchScopeButtons(model.searchScope.value)
        } else {
            binding.etSearch.text.clear()
            hideKeyboard()
            fileAdapter.setShowSearchPath(false)
        }
        invalidateOptionsMenu()
    }

    /**
     * Paths are shown in list rows only when searching with GLOBAL scope.
     */
    private fun updateVisibleFiles(files: List<UsbFileInfo>) {
        fileAdapter.submitList(files)
        fileAdapter.setShowSearchPath(
            model.isSearchMode.value == true && model.searchScope.value == SearchScope.GLOBAL
        )
        val isSearchMode = model.isSearchMode.value == true
        // A category view counts as search content even with an empty query. So an empty category
        // result shows the search-empty view instead of a blank page.
        val hasSearchContent = model.searchQuery.value.isNotBlank() || model.isCategoryViewMode.value == true
        val isFileListMode = model.pageState.value == PageState.FILE_LIST
        binding.rvFiles.visibility = if (isFileListMode && files.isNotEmpty()) View.VISIBLE else View.GONE
        binding.viewEmptyFolder.visibility = if (isFileListMode && files.isEmpty() && !isSearchMode) View.VISIBLE else View.GONE
        binding.viewSearchEmpty.visibility = if (isFileListMode && files.isEmpty() && isSearchMode && hasSearchContent) View.VISIBLE else View.GONE
    }

    /**
     * The active scope gets the primary colour for both text and stroke; the other gets the hint
     * colour.
     */
    private fun updateSearchScopeButtons(scope: SearchScope) {
        val primaryColor = getColor(R.color.usb_primary)
        val hintColor = getColor(R.color.usb_text_hint)
        binding.btnSearchScopeLocal.setTextColor(if (scope == SearchScope.LOCAL) primaryColor else hintColor)
        binding.btnSearchScopeLocal.strokeColor = ColorStateList.valueOf(
            if (scope == SearchScope.LOCAL) primaryColor else hintColor
        )
        binding.btnSearchScopeGlobal.setTextColor(if (scope == SearchScope.GLOBAL) primaryColor else hintColor)
        binding.btnSearchScopeGlobal.strokeColor = ColorStateList.valueOf(
            if (scope == SearchScope.GLOBAL) primaryColor else hintColor
        )
    }

    /**
     * Exactly one of the six filter buttons is highlighted: the one whose type equals filter.
     */
    internal fun updateFileTypeFilterButtons(filter: FileTypeFilter) {
        val buttons = listOf(
            FileTypeFilter.ALL to binding.btnFilterAll,
            FileTypeFilter.IMAGE to binding.btnFilterImage,
            FileTypeFilter.VIDEO to binding.btnFilterVideo,
            FileTypeFilter.AUDIO to binding.btnFilterAudio,
            FileTypeFilter.DOC to binding.btnFilterDoc,
            FileTypeFilter.ARCHIVE to binding.btnFilterArchive
        )
        val primaryColor = getColor(R.color.usb_primary)
        val hintColor = getColor(R.color.usb_text_hint)
        buttons.forEach { (type, btn) ->
            val isActive = type == filter
            btn.setTextColor(if (isActive) primaryColor else hintColor)
            btn.strokeColor = ColorStateList.valueOf(
                if (isActive) primaryColor else hintColor
            )
        }
    }

    /**
     * The root path "/" maps to the root label string; any other path shows its last segment.
     * Example: "/DCIM/Camera" becomes "Camera".
     */
    private fun buildToolbarTitle(): String {
        val path = model.currentPath
        return if (path == "/") {
            getString(R.string.usb_root_path)
        } else {
            path.substringAfterLast('/')
        }
    }

    /**
     * A null value leaves the card showing whatever it had before.
     */
    private fun updateDeviceInfo(info: UsbFileManagerViewModel.DeviceInfo?) {
        info ?: return
        binding.tvDeviceLabel.text = info.label
        binding.tvStorageInfo.text = if (model.isSystemFileMode) {
            getString(R.string.usb_system_usb_hint)
        } else {
            getString(R.string.usb_label_space, info.readableUsed, info.readableTotal)
        }
        binding.progressStorage.progress = info.usagePercent
        // Usage of 90 or more uses the critical colour, 75 to 89 uses warning, and anything lower
        // uses normal. Example: 80 gives warning and 95 gives critical.
        val barColor = when {
            info.usagePercent >= 90 -> getColor(R.color.usb_storage_bar_critical)
            info.usagePercent >= 75 -> getColor(R.color.usb_storage_bar_warning)
            else -> getColor(R.color.usb_storage_bar_normal)
        }
        binding.progressStorage.setIndicatorColor(barColor)
    }

    /**
     * The crumbs are rebuilt from scratch on each emission. Each entry is a full path, and its
     * label is the root string or the last segment.
     */
    private fun updateBreadcrumb(crumbs: List<String>) {
        val container = binding.breadcrumbContainer
        container.removeAllViews()
        if (crumbs.isEmpty()) return

        crumbs.forEachIndexed { index, path ->
            val crumbName = if (path == "/") {
                getString(R.string.usb_root_path)
            } else {
                path.substringAfterLast('/')
            }

            val breadcrumbText = TextView(this).apply {
                text = crumbName
                // The 48 dp minimum gives each crumb a touch target at least 48 dp on each side.
                minHeight = (48 * resources.displayMetrics.density).toInt()
                minWidth = (48 * resources.displayMetrics.density).toInt()
                gravity = Gravity.CENTER
                contentDescription = "打开目录：$crumbName"
                textSize = 14f
                setPadding(
                    (12 * resources.displayMetrics.density).toInt(),
                    (6 * resources.displayMetrics.density).toInt(),
                    (12 * resources.displayMetrics.density).toInt(),
                    (6 * resources.displayMetrics.density).toInt()
                )
                setBackgroundResource(R.drawable.bg_usb_breadcrumb_item)
                isActivated = index == crumbs.lastIndex
                setTextColor(
                    if (index == crumbs.lastIndex)
                        getColor(R.color.usb_primary)
                    else
                        getColor(R.color.usb_text_secondary)
                )
                setOnClickListener { onBreadcrumbClicked(index, crumbs, path, it) }
            }
            // Separators are added only between crumbs, never after the last one.
            container.addView(breadcrumbText)

            if (index < crumbs.lastIndex) {
                val separator = TextView(this).apply {
                    text = " › "
                    textSize = 13f
                    setTextColor(getColor(R.color.usb_text_hint))
                }
                container.addView(separator)
            }
        }

        // Posted so the scroll runs after the new children have been laid out and the row width
        // includes them.
        binding.scrollBreadcrumb.post { scrollBreadcrumbToEnd() }
    }

    // ── UI Update Methods 直接从 State 更新 UI ──

    internal fun updateSelectionUI(isSelectionMode: Boolean, selectedCount: Int) {
        // The bottom action bar appears only in selection mode outside system file mode. The FAB
        // follows the same FILE_LIST rule as updateSearchMode.
        val isSystemMode = model.isSystemFileMode
        binding.bottomActionBar.isVisible = isSelectionMode && !isSystemMode
        binding.fabAdd.isVisible = !isSelectionMode && !model.isSearchMode.value &&
            model.pageState.value == UsbFileManagerViewModel.PageState.FILE_LIST && !isSystemMode
        if (isSelectionMode) {
            binding.btnSelectAll.text =
                if (model.allSelected) getString(R.string.usb_deselect_all)
                else getString(R.string.usb_select_all)
            binding.toolbar.title = getString(R.string.usb_selected_count, selectedCount)
            binding.toolbar.subtitle = ""

            // In selection mode, copy-to-phone needs at least one selected item and is dimmed to
            // 0.4 otherwise. Example: zero selected gives disabled at 0.4, one selected gives
            // enabled at full opacity.
            binding.btnCopyToPhone.isEnabled = selectedCount > 0
            binding.btnCopyToPhone.alpha = if (selectedCount > 0) 1f else 0.4f
        } else {
            // Only where the page renderer shows the built title too: the other pages keep their own.
            val page = model.pageState.value
            if (model.isSearchMode.value || page == UsbFileManagerViewModel.PageState.FILE_LIST ||
                page == UsbFileManagerViewModel.PageState.LOADING
            ) {
                binding.toolbar.title = if (model.isSearchMode.value) getString(R.string.usb_search) else buildToolbarTitle()
            }
            binding.btnCopyToPhone.isEnabled = true
            binding.btnCopyToPhone.alpha = 1f
        }
        invalidateOptionsMenu()
    }

    internal fun updateOperationState(state: UsbFileManagerViewModel.OperationState) {
        // The cancel button and the progress bar are shown only for Running.
        val running = state is UsbFileManagerViewModel.OperationState.Running
        binding.btnCancelTask.isVisible = running
        binding.progressTask.isVisible = running

        when (state) {
            is UsbFileManagerViewModel.OperationState.Idle -> {
                progressDialog?.dismiss()
                progressDialog = null
                binding.viewTaskBar.isVisible = false
                binding.btnSafeEject.isEnabled = true
                updateOperationInteractivity(false)
            }
            is UsbFileManagerViewModel.OperationState.Running -> {
                // Android 13+ 首次运行操作时请求通知权限（后续操作均无提示）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // The "asked" flag is written before the request is launched, so the
                        // prompt is requested at most once while this preference is kept.
                        val prefs = getSharedPreferences("usb_notifications", MODE_PRIVATE)
                        if (!prefs.getBoolean("asked", false)) {
                            prefs.edit().putBoolean("asked", true).apply()
                            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    }
                }
                // 运行中 viewTaskBar 不绑定点击
                binding.viewTaskBar.setOnClickListener(null)
                progressDialog?.dismiss()
                progressDialog = null
                binding.btnSafeEject.isEnabled = false
                updateOperationInteractivity(true)
                binding.viewTaskBar.setBackgroundColor(getColor(R.color.usb_task_bar_bg))
                binding.viewTaskBar.isVisible = true
                binding.tvTaskTitle.text = state.title
                binding.tvTaskHint.setText(R.string.usb_task_running_hint)
                // The bar is indeterminate when total is zero or less. Otherwise it shows progress
                // * 100 / total in integer maths, clamped to 0..100. Example: 3 of 8 gives 37.
                binding.progressTask.isIndeterminate = state.total <= 0
                if (state.total > 0) {
                    binding.progressTask.progress = (state.progress * 100 / state.total).coerceIn(0, 100)
                }
            }
            is UsbFileManagerViewModel.OperationState.Success,
            is UsbFileManagerViewModel.OperationState.Failed -> {
                progressDialog?.dismiss()
                progressDialog = null
                binding.btnSafeEject.isEnabled = true
                updateOperationInteractivity(false)
                val isFailed = state is UsbFileManagerViewModel.OperationState.Failed
                binding.viewTaskBar.setBackgroundColor(
                    getColor(if (isFailed) R.color.usb_task_bar_error_bg else R.color.usb_task_bar_bg)
                )
                binding.viewTaskBar.isVisible = true
                binding.tvTaskTitle.text = when (state) {
                    is UsbFileManagerViewModel.OperationState.Success -> state.message
                    is UsbFileManagerViewModel.OperationState.Failed -> state.message
                    else -> ""
                }
                binding.tvTaskHint.text = ""
                binding.progressTask.isIndeterminate = false
                binding.progressTask.progress = 100

                binding.viewTaskBar.setOnClickListener {
                    binding.viewTaskBar.isVisible = false
                    // The tap listener removes itself, so a later tap does nothing until a new
                    // result sets it again.
                    binding.viewTaskBar.setOnClickListener(null)
                }
            }
        }
        invalidateOptionsMenu()
    }

    internal fun updateRecentTasks(tasks: List<UsbFileManagerViewModel.TaskRecord>) {
        // Shows only the first two records, each as a status word followed by its message.
        binding.tvRecentTasks.text = if (tasks.isEmpty()) {
            getString(R.string.usb_task_latest_empty)
        } else {
            tasks.take(2).joinToString("\n") { record ->
                val status = if (record.success) "完成" else "失败"
                "$status: ${record.message}"
            }
        }
    }

    internal fun updatePasteBanner(clipboard: List<UsbFileInfo>) {
        // The banner is shown only while the clipboard holds items, with the item count in its
        // text.
        binding.viewPasteBanner.isVisible = clipboard.isNotEmpty()
        if (clipboard.isNotEmpty()) {
            binding.tvPasteBannerInfo.text = getString(R.string.usb_paste_banner, clipboard.size)
        }
    }

    // ── UI Event Handler 处理 UI 事件 ──

    internal fun handleUiEvent(event: UsbFileManagerViewModel.UiEvent) {
        when (event) {
            is UsbFileManagerViewModel.UiEvent.ShowToast -> Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show()
            is UsbFileManagerViewModel.UiEvent.ConfirmDelete -> showDeleteConfirmDialog(event.count)
            is UsbFileManagerViewModel.UiEvent.ShowSortDialog -> showSortDialog()
            is UsbFileManagerViewModel.UiEvent.OpenFilePicker -> filePickerLauncher.launch(arrayOf("*/*"))
            is UsbFileManagerViewModel.UiEvent.OpenMultipleFilesPicker -> multiFilePickerLauncher.launch(arrayOf("*/*"))
            is UsbFileManagerViewModel.UiEvent.OpenFolderPicker -> folderPickerLauncher.launch(null)
            is UsbFileManagerViewModel.UiEvent.ShowUsbDevicePicker -> showUsbDevicePicker(event.devices)
            is UsbFileManagerViewModel.UiEvent.ShowNewFolderDialog -> showNewFolderDialog()
            is UsbFileManagerViewModel.UiEvent.ShowNewFileDialog -> showNewFileDialog()
            is UsbFileManagerViewModel.UiEvent.ShowFileInfo -> showFileInfoDialog(event.file)
            is UsbFileManagerViewModel.UiEvent.ShowFabMenu -> showFabMenu()
            is UsbFileManagerViewModel.UiEvent.ShowRenameDialog -> showRenameDialog(event.file)
            is UsbFileManagerViewModel.UiEvent.ShowCategoryView -> { /* no-op */ }
            is UsbFileManagerViewModel.UiEvent.ShowImagePreview -> showImagePreviewDialog(event.file)
            is UsbFileManagerViewModel.UiEvent.ShowUndoDeleteSnackbar -> showUndoDeleteSnackbar(event.message)
            is UsbFileManagerViewModel.UiEvent.ShowConflictDialog -> showConflictResolutionDialog(event.conflictNames, event.totalCount)
        }
    }

    private fun showUsbDevicePicker(devices: List<UsbDevice>) {
        // Each label uses the product name if present, then the manufacturer with the device name,
        // then the device name or "USB". The vendor and product IDs are appended in decimal.
        if (devices.isEmpty()) return
        val labels = devices.map { device ->
            buildString {
                append(
                    when {
                        !device.productName.isNullOrBlank() -> device.productName
                        !device.manufacturerName.isNullOrBlank() -> "${device.manufacturerName} ${device.deviceName}"
                        else -> device.deviceName ?: "USB"
                    },
                )
                append(" · VID:${device.vendorId} PID:${device.productId}")
            }
        }.toTypedArray()
        // Both the cancel button and cancelling the dialog report cancellation to the manager;
        // only tapping a row selects a device.
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_choose_device_title)
            .setItems(labels) { _, which ->
                UsbDriveManager.selectUsbDevice(devices[which])
            }
            .setNegativeButton(R.string.usb_cancel) { _, _ ->
                UsbDriveManager.cancelUsbDeviceSelection()
            }
            .setOnCancelListener { UsbDriveManager.cancelUsbDeviceSelection() }
            .show()
    }

    /**
     * Browses USB folders one level per call. The defaults capture the selection and generation on
     * the first call, and each deeper level passes them on unchanged. The listing is read
     * asynchronously. Cancelled results are silent, and when the generation is stale, errors and
     * the next dialog are suppressed.
     */
    fun showUsbDestinationChooser(
        move: Boolean,
        path: String = "/",
        items: List<UsbFileInfo> = model.selectedItemsForConfirmation(),
        generation: Long = model.interactionGeneration,
    ) {
        if (items.isEmpty() || blockIfOperationRunning()) return
        if (!model.isCurrentInteraction(generation)) return
        lifecycleScope.launch {
            UsbDriveManager.requestReadDirectoryItems(path) { result ->
                when (result) {
                    UsbOperationResult.Cancelled -> Unit
                    UsbOperationResult.Timeout -> {
                        if (model.isCurrentInteraction(generation)) {
                            Snackbar.make(binding.root, R.string.usb_toast_operation_timeout, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    is UsbOperationResult.Failed ->
                        if (model.isCurrentInteraction(generation)) model.showMessage(result.reason)
                    is UsbOperationResult.Success -> {
                        if (!model.isCurrentInteraction(generation)) return@requestReadDirectoryItems
                        showUsbDestinationListDialog(result.value, path, move, items, generation)
                    }
                }
            }
        }
    }

    /** 目标目录选择：列出 [path] 下的文件夹，点进子目录或在此处确认。 */
    private fun showUsbDestinationListDialog(
        entries: List<UsbFileInfo>,
        path: String,
        move: Boolean,
        items: List<UsbFileInfo>,
        generation: Long,
    ) {
        // Folders being moved or copied are left out, so nothing lands inside itself.
        val folders = entries.filter { entry -> entry.isDirectory && items.none { it.path == entry.path } }
        // Example: "/DCIM/Camera" gives "/DCIM", and "/DCIM" gives an empty string, which becomes
        // "/".
        val parent = path.substringBeforeLast('/').ifEmpty { "/" }
        // Below the root an up entry takes index 0, so folder rows move down by one. Example: at
        // "/DCIM", tapping row 2 opens folders[1].
        val labels = (if (path == "/") emptyList() else listOf("⬆ 上一级")) + folders.map { "📁 ${it.name}" }
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle("${if (move) "移动到" else "复制到"}：$path")
            .setItems(labels.toTypedArray()) { _, which ->
                val target = if (path == "/") folders[which].path else if (which == 0) parent else folders[which - 1].path
                showUsbDestinationChooser(move, target, items, generation)
            }
            .setPositiveButton(if (move) "移动到此处" else "复制到此处") { _, _ ->
                if (model.isCurrentInteraction(generation)) model.transferToUsbFolder(items, path, move)
            }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun showSaveLocationChooser() {
        // Pending export state is cleared first, so a folder picked from here only changes the
        // default location.
        pendingExportAfterSaveLocation = false
        model.pendingExportItems = emptyList()
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle("默认位置：${model.saveLocationLabel(UsbSaveLocationPreferences.getSaveTreeUri(this))}")
            .setItems(
                arrayOf(
                    getString(R.string.usb_choose_save_folder),
                    getString(R.string.usb_clear_save_folder),
                ),
            ) { _, which ->
                when (which) {
                    0 -> saveTreeLauncher.launch(null)
                    1 -> model.clearSaveFolder(this)
                }
            }
            .show()
    }

    private fun showExportLocationChooser() {
        // Labels and actions are built as parallel lists, so the tapped index runs the matching
        // action. Example: with a saved folder and only files selected there are three entries;
        // with folders selected and no saved folder only the picker entry remains.
        val generation = model.interactionGeneration
        val savedTree = UsbSaveLocationPreferences.getSaveTreeUri(this)
        val items = model.selectedItemsForConfirmation()
        if (items.isEmpty()) return
        val hasFolder = items.any { it.isDirectory }
        val labels = ArrayList<CharSequence>()
        val actions = ArrayList<() -> Unit>()

        if (savedTree != null) {
            labels.add("本次导出到：${model.saveLocationLabel(savedTree)}")
            actions.add {
                if (model.isCurrentInteraction(generation)) model.copySelectedToPhone(this, savedTree, items)
            }
        }
        labels.add("选择本次导出文件夹…")
        actions.add {
            if (model.isCurrentInteraction(generation)) {
                // The pending flag, items and generation are stored before launching the picker.
                // The saveTreeLauncher result then continues this export once a folder is returned.
                pendingExportAfterSaveLocation = true
                model.pendingExportItems = items
                model.pendingExportGeneration = generation
                saveTreeLauncher.launch(null)
            }
        }
        // The fixed Download/UsbManager target is offered only when no folder is selected, and it
        // passes a null tree to copySelectedToPhone.
        if (!hasFolder) {
            labels.add("本次导出到：Download/UsbManager")
            actions.add {
                if (model.isCurrentInteraction(generation)) model.copySelectedToPhone(this, null, items)
            }
        }

        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(
                if (hasFolder) {
                    "导出文件夹（保留空目录，请选择手机文件夹）"
                } else {
                    "选择本次导出位置"
                },
            )
            .setItems(labels.toTypedArray()) { _, which -> actions[which]() }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun showImportChooser() {
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle("导入到 U 盘：${model.currentPath}")
            .setItems(
                arrayOf(
                    "选择文件（支持多选）",
                    "选择整个文件夹",
                ),
            ) { _, which ->
                when (which) {
                    // Both import options go through the model, which then sends the picker event
                    // that handleUiEvent launches.
                    0 -> model.requestCopyMultipleFromPhone()
                    1 -> model.requestCopyFolderFromPhone()
                }
            }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun showCreateChooser() {
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle("在当前目录新建")
            .setItems(
                arrayOf(
                    "空文件夹",
                    "空文件",
                ),
            ) { _, which ->
                when (which) {
                    0 -> model.requestNewFolder()
                    1 -> model.requestNewFile()
                }
            }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun showHelpDialog() {
        val content = SpannableStringBuilder()
        // Help lines are grouped into sections by index. Each line loses everything up to its
        // first ". ", and a line without one is kept whole. Example: "3. Search..." becomes
        // "Search...". Missing indices are skipped through getOrNull.
        val lines = getString(R.string.usb_help_message).split("\n")
        val sections = listOf(
            "连接与兼容" to listOf(0, 1, 2),
            "导入、导出与搜索" to listOf(3, 4, 7, 8),
            "任务与数据安全" to listOf(5, 6),
        )
        sections.forEachIndexed { sectionIndex, (title, lineIndices) ->
            if (sectionIndex > 0) content.append("\n\n")
            content.append(title)
            // Each span covers only the title just appended, found as length minus title length.
            // The size span of 15 is in dip because its second argument is true.
            content.setSpan(
                StyleSpan(Typeface.BOLD),
                content.length - title.length,
                content.length,
                0,
            )
            content.setSpan(
                AbsoluteSizeSpan(15, true),
                content.length - title.length,
                content.length,
                0,
            )
            content.setSpan(
                ForegroundColorSpan(getColor(R.color.usb_text_primary)),
                content.length - title.length,
                content.length,
                0,
            )
            lineIndices.forEach { lineIndex ->
                lines.getOrNull(lineIndex)?.let { line ->
                    content.append("\n\n").append(line.substringAfter(". ", line))
                }
            }
        }

        val message = TextView(this).apply {
            text = content
            textSize = 14f
            setTextColor(getColor(R.color.usb_text_secondary))
            setLineSpacing(4f * resources.displayMetrics.density, 1f)
            val horizontal = (24f * resources.displayMetrics.density).toInt()
            val bottom = (8f * resources.displayMetrics.density).toInt()
            setPadding(horizontal, 0, horizontal, bottom)
        }
        val scrollView = ScrollView(this).apply {
            addView(message)
            isFillViewport = false
            val top = (12f * resources.displayMetrics.density).toInt()
            setPadding(0, top, 0, 0)
            clipToPadding = true
        }
        val title = TextView(this).apply {
            text = getString(R.string.usb_help_title)
            textSize = 18f
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(getColor(R.color.usb_text_primary))
            val padding = (24f * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, 0)
        }
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setCustomTitle(title)
            .setView(scrollView)
            .setPositiveButton("知道了", null)
            .show()
        dialog.window?.setElevation(0f)
        dialog.window?.decorView?.elevation = 0f
        // Height is set after show(), once the dialog has attached the scroll view and given it
        // layout params. It is the smaller of 420 dp and 55% of the screen height. Example: 2400
        // px tall at density 3 gives min(1260, 1320) = 1260 px.
        scrollView.layoutParams = scrollView.layoutParams.apply {
            height = minOf(
                (420f * resources.displayMetrics.density).toInt(),
                (resources.displayMetrics.heightPixels * 0.55f).toInt(),
            )
        }
    }

    private fun showUndoDeleteSnackbar(message: String) {
        // setDuration(5000) replaces the LENGTH_LONG default, so undo stays available for five
        // seconds.
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG)
            .setDuration(5000)
            .setAction(getString(R.string.usb_undo)) { model.undoDelete() }
            .setActionTextColor(getColor(R.color.usb_warning))
            .show()
    }

    private fun showConflictResolutionDialog(names: List<String>, totalCount: Int) {
        // At most three names are listed. The hint with the total name count appears only when
        // there are more. Example: five names give three bullets and a total of 5.
        val nameList = names.take(3).joinToString("\n") { "• $it" }
        val extraCount = names.size - 3
        val extraHint = if (extraCount > 0) "\n...等共 ${names.size} 个冲突文件" else ""
        // Not cancellable, so the user must choose: replace, keep both, or cancel, which cancels
        // the whole operation.
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(getString(R.string.usb_conflict_title))
            .setMessage(
                getString(R.string.usb_conflict_desc, totalCount) + "\n\n" + nameList + extraHint
            )
            .setPositiveButton(getString(R.string.usb_conflict_replace)) { _, _ ->
                model.resolveConflict(true)
            }
            .setNeutralButton(getString(R.string.usb_conflict_keep_both)) { _, _ ->
                model.resolveConflict(false)
            }
            .setNegativeButton(getString(R.string.usb_cancel)) { _, _ ->
                model.cancelOperation()
            }
            .setCancelable(false)
            .show()
    }

    // ──────────────────────────── 打开文件（外部应用）────────────────────────────

    /** 根据文件扩展名获取 MIME 类型，未知扩展名返回 null */
    private fun mimeForFileName(name: String): String? {
        // The extension is lower-cased before lookup. Example: "Photo.JPG" is looked up as "jpg";
        // a name without a dot looks up an empty extension.
        val ext = name.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    /**
     * 用外部应用打开文件。
     * 系统文件直接打开；U 盘文件先导出到缓存目录再打开。
     * 目录不能直接打开。
     */
    private fun openUsbFileWithExternalApp(file: UsbFileInfo) {
        // Folders are ignored. In system file mode the file opens directly; otherwise it is first
        // exported to the cache.
        if (file.isDirectory) return
        if (model.isSystemFileMode) {
            openSystemFileWithExternalApp(file)
            return
        }

        exportAndLaunch(file, share = false)
    }

    /**
     * 分享文件。
     * 系统文件直接分享；U 盘文件先导出到缓存目录再分享。
     */
    private fun shareUsbFile(file: UsbFileInfo) {
        // Same routing as opening, but the export ends in a send intent instead of a view intent.
        if (file.isDirectory) return
        if (model.isSystemFileMode) {
            shareSystemFile(file)
            return
        }

        exportAndLaunch(file, share = true)
    }

    /**
     * 导出所选 U 盘文件到缓存目录并获取 URI，
     * 然后通过选择器打开或分享。已有导出任务进行中时只提示等待。
     */
    private fun exportAndLaunch(file: UsbFileInfo, share: Boolean) {
        // While an export is still active, another tap only shows a wait toast, so exports never
        // overlap.
        if (externalExportJob?.isActive == true) {
            Toast.makeText(this, "正在准备文件，请稍候…", Toast.LENGTH_SHORT).show()
            return
        }

        // 在协程外获取缓存代际号
        val capturedGeneration = UsbDriveManager.cacheGeneration

        externalExportJob = lifecycleScope.launch {
            Toast.makeText(this@UsbFileManagerActivity, R.string.usb_exporting_file, Toast.LENGTH_SHORT).show()

            try {
                // The cache generation read before launch is passed as sourceGeneration, so the
                // export is tied to the cache state at the moment of the tap.
                val uri = UsbShareHelper.exportToCacheAndGetUri(
                    context = this@UsbFileManagerActivity,
                    file = file,
                    sourceGeneration = capturedGeneration
                )

                val mime = mimeForFileName(file.name)

                val intent = if (share) {
                    UsbShareHelper.buildSendIntent(uri, mime, file.name)
                } else {
                    UsbShareHelper.buildViewIntent(uri, mime)
                }

                val chooserTitle = getString(
                    if (share) R.string.usb_share else R.string.usb_open_with
                )
                startActivity(Intent.createChooser(intent, chooserTitle))
            } catch (e: CancellationException) {
                // Rethrown so cancelling the job is not reported as a failure by the general
                // Exception handler below.
                throw e
            } catch (e: ActivityNotFoundException) {
                // Raised by startActivity when no app can handle the chooser intent.
                Toast.makeText(this@UsbFileManagerActivity, R.string.usb_open_failed, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                val msg = e.message ?: getString(R.string.usb_open_failed)
                Toast.makeText(this@UsbFileManagerActivity, msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openSystemFileWithExternalApp(file: UsbFileInfo) {
        // In system file mode the path is parsed as a Uri and handed straight to the chooser, with
        // no export step.
        val uri = Uri.parse(file.path)
        val intent = Intent.createChooser(
            UsbShareHelper.buildViewIntent(uri, mimeForFileName(file.name)),
            getString(R.string.usb_open_with)
        )
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.usb_open_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareSystemFile(file: UsbFileInfo) {
        val uri = Uri.parse(file.path)
        val intent = Intent.createChooser(
            UsbShareHelper.buildSendIntent(uri, mimeForFileName(file.name), file.name),
            getString(R.string.usb_share)
        )
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, R.string.usb_open_failed, Toast.LENGTH_SHORT).show()
        }
    }

    // ──────────────────────────── 点击交互 ────────────────────────────

    private fun handleFileClick(file: UsbFileInfo) {
        // Checks run in order: block during tasks, toggle in selection mode, navigate folders,
        // then route files by type.
        if (blockIfOperationRunning()) return

        if (model.isSelectionMode.value == true) {
            model.toggleSelection(file.path)
            return
        }

        if (file.isDirectory) {
            val fromSearch = model.isSearchMode.value == true
            if (fromSearch) {
                // Search is left before navigating, so the folder opens in normal browsing. Both
                // branches navigate the same way.
                model.exitSearchMode()
                model.navigateInto(file)
            } else {
                model.navigateInto(file)
            }
        } else {
            when {
                // Audio opens the player with this file and the list currently shown.
                AudioFormats.isAudio(file.name) ->
                    UsbAudioPlayerActivity.open(
                        this,
                        file,
                        model.visibleFiles.value
                    )
                // Files the preview supports get a choice between built-in preview and an external
                // app. The label states 64 MiB for PDFs and 1 MiB otherwise.
                UsbPreviewActivity.supportsDocument(file.name) -> {
                    MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
                        .setTitle(file.name)
                        .setItems(
                            arrayOf(
                                if (file.name.endsWith(".pdf", ignoreCase = true)) {
                                    "内置只读预览（最大 64 MiB）"
                                } else {
                                    "内置只读预览（最大 1 MiB）"
                                },
                                getString(R.string.usb_open_with)
                            )
                        ) { _, which ->
                            when (which) {
                                0 -> UsbPreviewActivity.open(this, file)
                                else -> {
                                    if (model.isSystemFileMode) openSystemFileWithExternalApp(file)
                                    else openUsbFileWithExternalApp(file)
                                }
                            }
                        }
                        .setNegativeButton(R.string.usb_cancel, null)
                        .show()
                }
                // ".zip" is checked before system file mode, so a zip gets the archive dialog in
                // both modes. Example: "a.rar" in system mode skips the later archive check and
                // opens externally.
                file.name.endsWith(".zip", ignoreCase = true) ->
                    showArchiveOptionsDialog(file, includeOpenWith = true)
                model.isSystemFileMode ->
                    openSystemFileWithExternalApp(file)
                // Image preview goes through the model, which answers with a ShowImagePreview
                // event.
                isImageFile(file.name) ->
                    model.requestImagePreview(file)
                isArchiveFile(file.name) ->
                    showArchiveOptionsDialog(file, includeOpenWith = true)
                else ->
                    openUsbFileWithExternalApp(file)
            }
        }
    }

    private fun handleFileLongClick(file: UsbFileInfo): Boolean {
        // During a task the long press is consumed without effect. In system file mode it returns
        // false, leaving the event unconsumed.
        if (blockIfOperationRunning()) return true
        if (model.isSystemFileMode) return false
        val inSelection = model.isSelectionMode.value == true
        if (!inSelection) {
            model.enterSelectionMode(file.path)
        } else {
            model.toggleSelection(file.path)
        }
        return true
    }

    // ──────────────────────────── 返回键处理 ────────────────────────────

    /**
     * 返回键处理：
     * 1. 有文件任务进行中 → 询问后台继续、取消任务或留在此页
     * 2. 否则返回上级目录，已无上级时关闭页面
     */
    private fun handleBackPress() {
        // A running task opens a dialog: continue in the background, which finishes the page,
        // cancel the task, or stay here.
        if (model.isOperationRunning()) {
            MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
                .setTitle("文件任务进行中")
                .setMessage("可退出页面让任务在后台继续，请保持 U 盘连接。强行停止应用或拔盘会中断任务。")
                .setPositiveButton("后台继续") { _, _ -> finish() }
                .setNeutralButton("取消任务") { _, _ -> model.cancelOperation() }
                .setNegativeButton("留在此页", null)
                .show()
            return
        }
        when {
            // navigateBack returns false when there is no parent to go back to, and the page then
            // closes.
            !model.navigateBack() -> finish()
        }
    }

    private fun persistImportPermission(uri: Uri) {
        // runCatching swallows the exception thrown when the Uri offers no persistable grant, so
        // the import still goes ahead.
        runCatching {
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
    }

    private fun showDeleteConfirmDialog(count: Int) {
        // The generation and paths are captured when the dialog opens. Confirm deletes exactly
        // these paths and only if the generation still matches; the count argument is not used.
        val interactionGeneration = model.interactionGeneration
        val pathsToDelete = model.selectedPaths.value.toList()
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_delete_confirm, null)
        // At most eight paths are listed, followed by a count of the rest. Example: 11 paths show
        // 8 plus "3 more".
        val pathsPreview = pathsToDelete.take(8).joinToString("\n") +
                if (pathsToDelete.size > 8) getString(R.string.usb_more_selected, pathsToDelete.size - 8) else ""

        // 获取视图
        val tvDeleteDesc = dialogView.findViewById<TextView>(R.id.tvDeleteDesc)

        // 设置文本
        tvDeleteDesc.text = getString(R.string.usb_delete_confirm_details, getString(R.string.usb_delete_confirm_msg, pathsToDelete.size), pathsPreview)

        // 核心：设置最大高度，防止文本过长撑爆弹窗
        val maxHeightPx = (180 * tvDeleteDesc.resources.displayMetrics.density).toInt()
        // The text is capped at 180 dp and scrolls inside, with a visible scrollbar.
        tvDeleteDesc.maxHeight = maxHeightPx

        // 开启滚动模式和指示条
        tvDeleteDesc.movementMethod = ScrollingMovementMethod()
        tvDeleteDesc.isVerticalScrollBarEnabled = true

        // 构建并显示弹窗
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        dialogView.findViewById<View>(R.id.btnDeleteCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<View>(R.id.btnDeleteConfirm).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                model.deleteSelected(pathsToDelete)
            }
        }

        dialog.show()
    }

    private fun showNewFolderDialog() {
        // The generation is captured on open, so a folder name confirmed after the interaction
        // changed is not created.
        val interactionGeneration = model.interactionGeneration
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_input, null)
        val tilInput = dialogView.findViewById<TextInputLayout>(R.id.tilInput)
        val etInput = dialogView.findViewById<TextInputEditText>(R.id.etInput)
        tilInput.hint = getString(R.string.usb_input_hint_folder)

        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_new_folder)
            .setView(dialogView)
            .setNegativeButton(R.string.usb_cancel, null)
            .setPositiveButton(R.string.usb_create, null)
            .create()

        dialog.setOnShowListener {
            etInput.requestFocus()
            showKeyboard(etInput)

            // The positive button is replaced after show(), so it no longer closes the dialog by
            // itself. submitName decides when the dialog closes.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                val folderName = etInput.text.toString().trim()
                submitName(dialog, tilInput, folderName) {
                    if (model.isCurrentInteraction(interactionGeneration)) {
                        model.createFolder(folderName)
                    }
                }
            }
        }

        // Any edit clears the previous validation error.
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                tilInput.error = null
            }
        })
        dialog.show()
    }

    private fun showNewFileDialog() {
        val interactionGeneration = model.interactionGeneration
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_input, null)
        val tilInput = dialogView.findViewById<TextInputLayout>(R.id.tilInput)
        val etInput = dialogView.findViewById<TextInputEditText>(R.id.etInput)
        // Same flow as the folder dialog, plus an extension hint shown below the field.
        val tvExtHint = dialogView.findViewById<TextView>(R.id.tvExtHint)
        tilInput.hint = getString(R.string.usb_input_hint_file)
        tvExtHint.text = getString(R.string.usb_new_file_ext_desc)
        tvExtHint.visibility = View.VISIBLE

        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_new_file)
            .setView(dialogView)
            .setNegativeButton(R.string.usb_cancel, null)
            .setPositiveButton(R.string.usb_create, null)
            .create()

        dialog.setOnShowListener {
            etInput.requestFocus()
            showKeyboard(etInput)

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                val fileName = etInput.text.toString().trim()
                submitName(dialog, tilInput, fileName) {
                    if (model.isCurrentInteraction(interactionGeneration)) {
                        model.createEmptyFile(fileName)
                    }
                }
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                tilInput.error = null
            }
        })
        dialog.show()
    }


    private fun showRenameDialog(file: UsbFileInfo) {
        // The generation is captured before the running-task check, so it reflects the moment the
        // menu action fired.
        val interactionGeneration = model.interactionGeneration
        if (blockIfOperationRunning()) return
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_input, null)
        val tilInput = dialogView.findViewById<TextInputLayout>(R.id.tilInput)
        val etInput = dialogView.findViewById<TextInputEditText>(R.id.etInput)
        tilInput.hint = getString(R.string.usb_input_hint_rename)
        etInput.setText(file.name)
        // 文件只选中扩展名之前的部分
        val selectionEnd = if (file.isDirectory) {
            file.name.length
        } else {
            // Files select only the part before the last dot. Example: "report.final.pdf" selects
            // "report.final"; ".bashrc" has its dot at index 0, so the whole name is selected.
            file.name.lastIndexOf('.').takeIf { it > 0 } ?: file.name.length
        }
        etInput.setSelection(0, selectionEnd)

        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_rename)
            .setView(dialogView)
            .setNegativeButton(R.string.usb_cancel, null)
            .setPositiveButton(R.string.usb_rename_confirm, null)
            .create()

        dialog.setOnShowListener {
            etInput.requestFocus()
            showKeyboard(etInput)

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                val newName = etInput.text.toString().trim()
                // An unchanged name closes the dialog without validating or renaming.
                if (newName == file.name) {
                    dialog.dismiss()
                    return@setOnClickListener
                }
                // The parent comes from the file's own path, not the current folder. Example:
                // "/a.txt" gives an empty string, which becomes "/".
                submitName(
                    dialog = dialog,
                    input = tilInput,
                    name = newName,
                    original = file.name,
                    parentPath = file.path.substringBeforeLast('/').takeIf { it.isNotBlank() } ?: "/",
                ) {
                    if (model.isCurrentInteraction(interactionGeneration)) model.renameFile(file, newName)
                }
            }
        }

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                tilInput.error = null
            }
        })
        dialog.show()
    }

    private fun submitName(
        dialog: AlertDialog,
        input: TextInputLayout,
        name: String,
        original: String? = null,
        parentPath: String = model.currentPath,
        submit: () -> Unit,
    ) {
        // Validation uses the model's rules with the original name and parent path. An error is
        // shown under the field, and the dialog stays open.
        if (blockIfOperationRunning()) return
        val validationError = model.validateEntryName(name, original, parentPath)
        if (validationError != null) {
            input.error = validationError
            return
        }
        input.error = null
        submit()
        // The waiting logic below applies only if submit left an operation running.
        if (!model.isOperationRunning()) return

        // 操作进行中：等待结果后再关闭弹窗或显示错误
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isEnabled = false
        // Waits for the first non-Running state. Success closes the dialog and keyboard; Failed
        // shows the message under the field and re-enables the button.
        val observer = lifecycleScope.launch {
            val result = model.operationState
                .first { it !is UsbFileManagerViewModel.OperationState.Running }
            when (result) {
                is UsbFileManagerViewModel.OperationState.Success -> {
                    hideKeyboard()
                    dialog.dismiss()
                }
                is UsbFileManagerViewModel.OperationState.Failed -> {
                    input.error = result.message
                    positiveButton.isEnabled = true
                }
                else -> Unit
            }
        }
        // Dismissing the dialog cancels the wait, so a result arriving later does not touch a
        // closed dialog.
        dialog.setOnDismissListener { observer.cancel() }
    }

    private fun showSortDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_usb_sort, null)

        // Binds each row to its arrow and sort key, so one refresh loop can update all three rows.
        data class SortOption(
            val layout: View,
            val arrow: ImageView,
            val by: UsbFileManagerViewModel.SortBy,
        )

        val sortOptions = listOf(
            SortOption(
                dialogView.findViewById(R.id.optSortName),
                dialogView.findViewById(R.id.ivSortNameArrow),
                UsbFileManagerViewModel.SortBy.NAME,
            ),
            SortOption(
                dialogView.findViewById(R.id.optSortSize),
                dialogView.findViewById(R.id.ivSortSizeArrow),
                UsbFileManagerViewModel.SortBy.SIZE,
            ),
            SortOption(
                dialogView.findViewById(R.id.optSortDate),
                dialogView.findViewById(R.id.ivSortDateArrow),
                UsbFileManagerViewModel.SortBy.DATE,
            ),
        )

        fun refreshSortSelection() {
            sortOptions.forEach { option ->
                val selected = option.by == model.sortBy
                option.layout.isActivated = selected
                option.arrow.visibility = if (selected) View.VISIBLE else View.GONE
                if (selected) {
                    // 升序：270度；降序：90度
                    option.arrow.rotation =
                        if (model.sortOrder == UsbFileManagerViewModel.SortOrder.ASC) 270f else 90f
                }
                // The row's label must stay at child index 1 of its layout for this cast to hold.
                val textView = (option.layout as ViewGroup).getChildAt(1) as TextView
                textView.setTextColor(
                    getColor(if (selected) R.color.usb_primary else R.color.usb_text_primary),
                )
            }
        }
        refreshSortSelection()

        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_sort)
            .setView(dialogView)
            .create()

        sortOptions.forEach { option ->
            option.layout.setOnClickListener { clickedView ->
                val selectedOrder = if (option.by == model.sortBy) {
                    // 切换升降序
                    if (model.sortOrder == UsbFileManagerViewModel.SortOrder.ASC)
                        UsbFileManagerViewModel.SortOrder.DESC
                    else
                        UsbFileManagerViewModel.SortOrder.ASC
                } else {
                    // 切换排序字段，默认重置为升序
                    UsbFileManagerViewModel.SortOrder.ASC
                }

                // Tapping the active key flips the order; tapping another key starts at ASC.
                // Example: NAME ASC, tap Name gives NAME DESC; then tap Size gives SIZE ASC.
                model.applySort(option.by, selectedOrder)
                // Rows are refreshed before the dialog closes 150 ms later, so the new arrow is
                // drawn first.
                refreshSortSelection()

                // 稍微延迟一下再关闭对话框
                clickedView.postDelayed({ dialog.dismiss() }, 150)
            }
        }

        dialog.show()
    }

    // ==================== FAB ====================

    private fun showFabMenu() {
        // System file mode is read-only, so the sheet is replaced by a hint.
        if (model.isSystemFileMode) {
            Toast.makeText(this, R.string.usb_system_mode_readonly_hint, Toast.LENGTH_SHORT).show()
            return
        }
        val sheetView = layoutInflater.inflate(R.layout.dialog_usb_fab_menu, null)
        val dialog = BottomSheetDialog(this, R.style.Theme_UsbFileManager_BottomSheet)
        dialog.setContentView(sheetView)

        // Each entry dismisses the sheet before asking the model, which then sends the matching
        // picker or dialog event.
        sheetView.findViewById<View>(R.id.fabImportFile).setOnClickListener {
            dialog.dismiss()
            model.requestCopyFromPhone()
        }
        sheetView.findViewById<View>(R.id.fabImportMultiple).setOnClickListener {
            dialog.dismiss()
            model.requestCopyMultipleFromPhone()
        }
        sheetView.findViewById<View>(R.id.fabImportFolder).setOnClickListener {
            dialog.dismiss()
            model.requestCopyFolderFromPhone()
        }
        sheetView.findViewById<View>(R.id.fabNewFolder).setOnClickListener {
            dialog.dismiss()
            model.requestNewFolder()
        }
        sheetView.findViewById<View>(R.id.fabNewFile).setOnClickListener {
            dialog.dismiss()
            model.requestNewFile()
        }
        dialog.show()
    }

    // ==================== 操作菜单 ====================

    private fun showFileMoreMenu(anchor: View, file: UsbFileInfo) {
        // Captured before the running-task check. Every action below except info rechecks it after
        // the sheet closes.
        val interactionGeneration = model.interactionGeneration
        if (blockIfOperationRunning()) return

        val sheetView = layoutInflater.inflate(R.layout.dialog_usb_file_actions, null)
        
        // 填充文件信息
        val (iconRes, tintColor) = getFileIconAndColor(file)
        val iconBg = sheetView.findViewById<View>(R.id.viewActionIconBg)
        // mutate() keeps the tint on this sheet's drawable from changing other drawables that
        // share its state.
        iconBg.background?.mutate()?.setTint(tintColor)
        
        sheetView.findViewById<ImageView>(R.id.ivActionFileIcon).setImageResource(iconRes)
        sheetView.findViewById<TextView>(R.id.tvActionFileName).text = file.name
        sheetView.findViewById<TextView>(R.id.tvActionFileSubtitle).text = 
            if (file.isDirectory) getString(R.string.usb_file_info_folder_subtitle) else file.readableSize
        
        // Open-with and share are made visible here only for files.
        if (!file.isDirectory) {
            // 文件：显示打开和分享
            sheetView.findViewById<View>(R.id.actionOpenWith).visibility = View.VISIBLE
            sheetView.findViewById<View>(R.id.actionShare).visibility = View.VISIBLE
        }
        
        // Extraction is offered only for files that isArchiveFile recognises, and only outside
        // system file mode.
        val showUnzip = !file.isDirectory && isArchiveFile(file.name) && !model.isSystemFileMode
        sheetView.findViewById<View>(R.id.actionUnzip).visibility =
            if (showUnzip) View.VISIBLE else View.GONE
        
        // Rename, duplicate, and delete are hidden in system file mode.
        if (model.isSystemFileMode) {
            sheetView.findViewById<View>(R.id.actionRename).visibility = View.GONE
            sheetView.findViewById<View>(R.id.actionDuplicate).visibility = View.GONE
            sheetView.findViewById<View>(R.id.actionDelete).visibility = View.GONE
        }
        
        val dialog = BottomSheetDialog(this, R.style.Theme_UsbFileManager_BottomSheet)
        dialog.setContentView(sheetView)
        
        sheetView.findViewById<View>(R.id.actionOpenWith).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                openUsbFileWithExternalApp(file)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionShare).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                shareUsbFile(file)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionUnzip).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                showArchiveOptionsDialog(file, false)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionRename).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                model.requestRename(file)
            }
        }
        
        sheetView.findViewById<View>(R.id.actionDuplicate).setOnClickListener {
            dialog.dismiss()
            if (model.isCurrentInteraction(interactionGeneration)) {
                model.duplicateOneEntry(file)
            }
        }
        
        // Info does not recheck the generation because it only displays data.
        sheetView.findViewById<View>(R.id.actionInfo).setOnClickListener {
            dialog.dismiss()
            showFileInfoDialog(file)
        }
        
        sheetView.findViewById<View>(R.id.actionDelete).setOnClickListener {
            dialog.dismiss()
            if (!model.isCurrentInteraction(interactionGeneration)) return@setOnClickListener
            // Deleting one item selects just that path and goes through the same requestDelete
            // path as the bottom bar.
            model.enterSelectionMode(file.path)
            model.requestDelete()
        }
        
        dialog.show()
    }

    /** 根据文件类型返回图标资源和背景颜色 */
    private fun getFileIconAndColor(info: UsbFileInfo): Pair<Int, Int> {
        // Folders and audio are tested before the extension table. Example: "clip.MOV" becomes
        // "mov" and gets the video icon.
        if (info.isDirectory) {
            return Pair(
                R.drawable.ic_folder_usb,
                getColor(R.color.usb_icon_folder_bg)
            )
        }
        if (AudioFormats.isAudio(info.name)) {
            return Pair(
                R.drawable.ic_file_audio,
                getColor(R.color.usb_icon_audio_bg)
            )
        }
        val ext = info.name.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "mp4", "mkv", "avi", "mov", "wmv", "flv", "ts", "3gp" -> Pair(
                R.drawable.ic_file_video,
                getColor(R.color.usb_icon_video_bg)
            )
            "zip", "7z", "rar", "gz", "bz2", "tar" -> Pair(
                R.drawable.ic_file_zip,
                getColor(R.color.usb_icon_zip_bg)
            )
            "md" -> Pair(
                R.drawable.ic_file_doc,
                getColor(R.color.usb_icon_doc_bg)
            )
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "heic" -> Pair(
                R.drawable.ic_file_image,
                getColor(R.color.usb_icon_image_bg)
            )
            "pdf" -> Pair(
                R.drawable.ic_file_doc,
                getColor(R.color.usb_icon_doc_bg)
            )
            "doc", "docx", "csv", "xls", "xlsx", "ppt", "pptx", "txt" -> Pair(
                R.drawable.ic_file_doc,
                getColor(R.color.usb_icon_doc_bg)
            )
            else -> Pair(
                R.drawable.ic_insert_drive_file,
                getColor(R.color.usb_icon_generic_bg)
            )
        }
    }

    /** 显示文件详细信息 */
    private fun showFileInfoDialog(info: UsbFileInfo) {
        // A lastModified of zero or less shows the unknown-date text instead of a formatted date.
        val dateText = if (info.lastModified > 0) {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(Date(info.lastModified))
        } else getString(R.string.usb_file_date_unknown)
        
        val message = buildString {
            append(getString(R.string.usb_file_size_label, info.readableSize))
            append("\n")
            append(getString(R.string.usb_file_path_label, info.displayPath))
            append("\n")
            append(getString(R.string.usb_file_date_label, dateText))
        }
        
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(info.name)
            .setMessage(message)
            .setPositiveButton(R.string.usb_confirm, null)
            .show()
    }

    /** 显示图片预览对话框 */
    private fun showImagePreviewDialog(info: UsbFileInfo) {
        // The limit is 30 × 1024 × 1024 = 31,457,280 bytes; larger files get a toast and no
        // dialog.
        if (info.size > 30L * 1024 * 1024) {
            Toast.makeText(this, getString(R.string.usb_preview_too_large), Toast.LENGTH_SHORT).show()
            return
        }

        val imageView = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            adjustViewBounds = true
            layoutParams = ViewGroup.LayoutParams(
                resources.displayMetrics.widthPixels,
                (resources.displayMetrics.heightPixels * 0.8f).toInt()
            )
        }

        val loadingText = TextView(this).apply {
            text = getString(R.string.usb_preview_loading)
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }

        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(loadingText)
            addView(imageView)
        }

        // The bitmap is shared between the loader and the dismiss listener. getAndSet during
        // release means it is recycled only once.
        val previewBitmap = AtomicReference<Bitmap?>(null)
        var previewLoadJob: Job? = null
        val dialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(info.name)
            .setView(container)
            .setPositiveButton(R.string.usb_confirm, null)
            .setNeutralButton(getString(R.string.usb_share)) { _, _ ->
                shareUsbFile(info)
            }
            .show()
        // The listener reads previewLoadJob when the dialog closes, so it sees the job assigned
        // just below.
        dialog.setOnDismissListener {
            previewLoadJob?.cancel()
            releaseImagePreviewBitmap(imageView, previewBitmap)
        }
        previewLoadJob = lifecycleScope.launch {
            val bitmap = model.loadPreviewBitmap(this@UsbFileManagerActivity, info)
            // If the dialog closed while decoding, the new bitmap is recycled at once and never
            // shown.
            if (!dialog.isShowing) {
                bitmap?.recycle()
                return@launch
            }
            if (bitmap != null) {
                previewBitmap.set(bitmap)
                loadingText.visibility = View.GONE
                imageView.setImageBitmap(bitmap)
            } else {
                loadingText.text = getString(R.string.usb_preview_error)
            }
        }
    }

    private fun releaseImagePreviewBitmap(
        imageView: ImageView,
        previewBitmap: AtomicReference<Bitmap?>
    ) {
        // The view is cleared before the recycle, so it never draws a recycled bitmap.
        imageView.setImageDrawable(null)
        previewBitmap.getAndSet(null)?.recycle()
    }
    
    private fun showOrUpdateProgressDialog(title: String, cur: Int, total: Int) {
        val progressText = getString(R.string.usb_operation_progress, cur, total)
        val dialog = progressDialog
        // A dialog that is already showing is updated in place; otherwise a non-cancellable one is
        // built whose button cancels the operation.
        if (dialog != null && dialog.isShowing) {
            dialog.setTitle(title)
            dialog.setMessage(progressText)
            return
        }
        progressDialog = MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(title)
            .setMessage(progressText)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.usb_cancel_operation)) { _, _ ->
                model.cancelOperation()
            }
            .show()
    }
    
    private fun buildEditText(hint: String, prefill: String = ""): EditText {
        return EditText(this).apply {
            this.hint = hint
            // A prefilled value is fully selected. Padding is 16 dp horizontally and 8 dp
            // vertically.
            if (prefill.isNotEmpty()) {
                setText(prefill)
                selectAll()
            }
            setSingleLine()
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
        }
    }
    
    /**
     * This set is narrower than the image entries in getFileIconAndColor. Example: ".heic" gets
     * the image icon but opens externally.
     */
    private fun isImageFile(name: String): Boolean {
        val ext = name.substringAfterLast('.', "").lowercase()
        return ext in setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    }

    /**
     * Only these three extensions get archive options. Example: "backup.tar" shows the archive
     * icon but opens in an external app.
     */
    private fun isArchiveFile(name: String): Boolean {
        val ext = name.substringAfterLast('.', "").lowercase()
        return ext in setOf("zip", "7z", "rar")
    }

    /** 压缩包操作选项：浏览 ZIP 内容、解压到手机、解压到 USB、用其他应用打开 */
    private fun showArchiveOptionsDialog(info: UsbFileInfo, includeOpenWith: Boolean) {
        val items = mutableListOf<String>()
        val actions = mutableListOf<() -> Unit>()

        // Entries and actions are parallel lists, so each tapped index runs its action. Browsing
        // is offered only for ".zip".
        if (info.name.endsWith(".zip", ignoreCase = true)) {
            items.add("浏览 ZIP 内容（只读）")
            actions.add {
                UsbPreviewActivity.open(this, info)
            }
        }

        if (!model.isSystemFileMode) {
            items.add(getString(R.string.usb_unzip_to_phone))
            actions.add {
                // The archive is stored before launching the picker, and extractTreeLauncher picks
                // it up when the picker returns.
                pendingExtractFile = info
                extractTreeLauncher.launch(null)
            }

            items.add(getString(R.string.usb_unzip_to_usb))
            actions.add { model.extractArchiveToUsb(this, info) }
        }

        // Example: the more-menu passes false, so outside system file mode "a.rar" gets only the
        // two extraction entries.
        if (includeOpenWith || model.isSystemFileMode) {
            items.add(getString(R.string.usb_open_with))
            actions.add {
                if (model.isSystemFileMode) {
                    openSystemFileWithExternalApp(info)
                } else {
                    openUsbFileWithExternalApp(info)
                }
            }
        }

        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(info.name)
            .setItems(items.toTypedArray()) { _, which -> actions[which]() }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    /** 延迟弹出软键盘 */
    private fun showKeyboard(view: View) {
        // Delayed by 200 ms before asking the input method to show the keyboard.
        view.postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }
    
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the root view's window token, so it works whichever view has focus.
        imm.hideSoftInputFromWindow(binding.root.windowToken, 0)
    }
}
