package com.vellevio.module_usb_read_write.ui

import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.FileTypeFilter
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.SearchScope
import kotlinx.coroutines.launch

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUsbFileManagerBinding
    private lateinit var model: UsbFileManagerViewModel

    /**
     * Registered as a property initializer so the launcher exists before the activity reaches
     * STARTED, which the Activity Result API requires; launching with null opens the system folder
     * picker with no starting location.
     */
    private val systemUsbTreeLauncher: ActivityResultLauncher<Uri?> = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { _ -> }

    private fun setupClickListeners() {
        // ── 底栏顶部折叠开关：点击切换完整菜单显隐 ──
        binding.toggleTransferOptions.setOnClickListener {
            // Anything not VISIBLE, including INVISIBLE, counts as collapsed, so the click
            // expands.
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
            UsbDriveManager.refreshUsbDevice()
            // Refreshing the device gives no immediate result, so the state is checked again 800
            // ms later; the isFinishing check avoids showing a Snackbar on a closing activity.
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
            // When everything is selected, the toggle leaves selection mode instead of only
            // clearing the selection.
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
        // Clearing the clipboard is left unguarded so it works during a running operation.
        binding.btnClearClipboard.setOnClickListener { model.clearClipboard() }

        // ── 快捷操作卡片 ──
        // 第一行：导入、导出
        binding.btnQuickImport.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            showImportChooser()
        }
        binding.btnQuickExport.setOnClickListener {
            if (blockIfOperationRunning()) return@setOnClickListener
            // Export here only enters selection mode; the export itself starts from btnCopyToPhone
            // once files are picked.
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
        // Category buttons are guarded here rather than in their listeners.
        if (blockIfOperationRunning()) return

        // Returns before reading category data, so none of the search state below changes in this
        // mode.
        if (model.isSystemFileMode) {
            Toast.makeText(this, R.string.usb_system_mode_readonly_hint, Toast.LENGTH_SHORT).show()
            return
        }

        // A filter with no entry in the map is treated as having no files.
        val files = model.categoryFiles.value[filter] ?: emptyList()

        if (model.categoriesLoaded.value) {
            // 扫描完成：进入全局搜索模式并叠加该分类过滤
            model.enterSearchMode()
            model.setSearchScope(SearchScope.GLOBAL)
            model.setFileTypeFilter(filter)
            // Reuses the finished scan's results instead of starting a new search.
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
                // Same order as the loaded branch, but results come from a new global search
                // instead of the cached map.
                model.triggerGlobalSearchForCategory()
            }
        }
    }

    // ── 搜索栏 ──
    private fun setupSearchBar() {
        binding.btnSearchExit.setOnClickListener { model.exitSearchMode() }
        binding.ivSearchClear.setOnClickListener {
            // Clearing the text also fires afterTextChanged, which hides the clear icon.
            binding.etSearch.text.clear()
            model.updateSearchQuery("")
        }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty query.
                val query = s?.toString().orEmpty()
                binding.ivSearchClear.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
                model.updateSearchQuery(query)
            }
        })
        // 软键盘搜索按钮：收起键盘
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                // Consumes only the search action; returning false for others lets the default IME
                // handling run.
                true
            } else false
        }

        // 范围切换
        binding.btnSearchScopeLocal.setOnClickListener {
            model.setSearchScope(SearchScope.LOCAL)
            // Scope buttons are updated here directly, while filter chips follow the
            // fileTypeFilter collector.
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
        // The callback is tied to this activity's lifecycle and sends every back press to
        // handleBackPress instead of the default finish.
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    // ── 观察 ViewModel ──
    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collectors are cancelled on stop and restarted on start, so each one reapplies its
            // current value to the views when the activity becomes visible again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { model.pageState.collect { state ->
                    // ─── 顶栏图标：已连接才显示安全弹出 ─
                    val connected = state != UsbFileManagerViewModel.PageState.DISCONNECTED
                            && state != UsbFileManagerViewModel.PageState.ERROR
                            && state != UsbFileManagerViewModel.PageState.PERMISSION_NEEDED
                    binding.btnSafeEject.visibility = if (connected) View.VISIBLE else View.GONE
                    when (state) {
                        UsbFileManagerViewModel.PageState.LOADING -> {
                            binding.progressLoading.visibility = View.VISIBLE
                            // The progressText collector only writes while LOADING, so the latest
                            // text is copied here on entering LOADING.
                            binding.progressLoading.text = model.progressText.value
                            binding.rvFiles.visibility = View.GONE
                            binding.emptyState.visibility = View.GONE
                            binding.disconnectedPage.visibility = View.GONE
                            binding.fabAdd.visibility = View.GONE
                            binding.quickActionCard.visibility = View.GONE
                            binding.transferOptions.visibility = View.GONE
                            binding.operationBar.visibility = View.GONE
                            // 操作栏随 loading 可见性切换刷新全部按钮启停状态
                            refreshProgressActionButtons()
                        }
                        UsbFileManagerViewModel.PageState.DISCONNECTED -> {
                            binding.disconnectedPage.visibility = View.VISIBLE
                            binding.mainContent.visibility = View.GONE
                            binding.persistentCategoryBar.visibility = View.GONE
                        }
                        UsbFileManagerViewModel.PageState.BROWSING -> {
                            binding.progressLoading.visibility = View.GONE
                            binding.rvFiles.visibility = View.VISIBLE
                            binding.disconnectedPage.visibility = View.GONE
                            binding.fabAdd.visibility = View.VISIBLE
                            binding.transferOptions.visibility = View.VISIBLE
                        }
                        UsbFileManagerViewModel.PageState.SEARCHING -> {
                            binding.rvFiles.visibility = View.VISIBLE
                            binding.disconnectedPage.visibility = View.GONE
                            binding.fabAdd.visibility = View.GONE
                            binding.quickActionCard.visibility = View.GONE
                            binding.transferOptions.visibility = View.GONE
                            binding.operationBar.visibility = View.GONE
                        }
                        // ERROR only shows a Snackbar and leaves every view as it was; states
                        // without a branch, such as PERMISSION_NEEDED, change no views either.
                        UsbFileManagerViewModel.PageState.ERROR -> {
                            Snackbar.make(binding.root, R.string.usb_error_generic, Snackbar.LENGTH_LONG).show()
                        }
                        else -> {}
                    }
                    // ─── 系统目录按钮仅在浏览态显示 ────────────
                    binding.btnOpenSystemUsb.visibility =
                        if (state == UsbFileManagerViewModel.PageState.BROWSING) View.VISIBLE else View.GONE
                } }

                launch { model.entries.collect { entries ->
                    // LOADING 状态由 pageState collector 设置 gone，
                    // 此处不再 setVisible(VISIBLE) 覆盖 BROWSING 状态
                    binding.rvFiles.adapter?.let { (it as FileListAdapter).submit(entries) }
                    binding.emptyState.visibility =
                        if (entries.isEmpty()) View.VISIBLE else View.GONE
                } }

                launch { model.progressText.collect { text ->
                    if (model.pageState.value == UsbFileManagerViewModel.PageState.LOADING) {
                        binding.progressLoading.text = text
                    }
                } }

                launch { model.fileTypeFilter.collect { filter ->
                    binding.filterChipGroup.check(
                        when (filter) {
                            // ALL and any other value fall through to the "all" chip.
                            FileTypeFilter.IMAGE -> R.id.btnFilterImage
                            FileTypeFilter.VIDEO -> R.id.btnFilterVideo
                            FileTypeFilter.AUDIO -> R.id.btnFilterAudio
                            FileTypeFilter.DOC -> R.id.btnFilterDoc
                            FileTypeFilter.ARCHIVE -> R.id.btnFilterArchive
                            else -> R.id.btnFilterAll
                        }
                    )
                } }

                // 自动导入开关：把外部状态变化（如持久化恢复）同步到 Switch，
                // listener 中的状态对比避免重复写入
                launch { model.autoImportEnabled.collect { enabled ->
                    val current = binding.switchAutoImport
                    if (current.isChecked != enabled) current.isChecked = enabled
                } }

                // operationBar visibility is written here, by the selectedCount and isSelectMode
                // collectors, and by the LOADING and SEARCHING branches, so the bar shows whatever
                // the last of these wrote.
                launch { model.clipboardCount.collect { count ->
                    val hasClipboard = count > 0
                    binding.operationBar.visibility = if (hasClipboard) View.VISIBLE else View.GONE
                    binding.btnPaste.text = if (hasClipboard) "粘贴 ($count)" else "粘贴"
                } }

                launch { model.selectedCount.collect { count ->
                    val isSelectMode = model.isSelectMode.value && count > 0
                    binding.operationBar.visibility = if (isSelectMode) View.VISIBLE else View.GONE
                    binding.btnDelete.text = if (count > 0) "删除 ($count)" else "删除"
                    binding.btnCopyToPhone.text = if (count > 0) "导出 ($count)" else "导出"
                    binding.btnCut.text = if (count > 0) "剪切 ($count)" else "剪切"
                } }

                // With 0 selected, entering select mode shows the bar so the user can act before
                // picking anything.
                launch { model.isSelectMode.collect { selectMode ->
                    // 仅在选中数为 0 时切换可见性；非 0 由 selectedCount collector 接管
                    if (model.selectedCount.value == 0) {
                        binding.operationBar.visibility = if (selectMode) View.VISIBLE else View.GONE
                    }
                } }

                // progressLoading is shared with the LOADING branch of the pageState collector, so
                // an IDLE phase hides it and overwrites its text whatever the page state is at
                // that moment.
                launch { model.operationPhase.collect { phase ->
                    binding.progressLoading.visibility =
                        if (phase.phase == FileActionPhase.IDLE) View.GONE else View.VISIBLE
                    binding.progressLoading.text = phase.message
                    // 操作区（含粘贴等）禁用规则统一由此处根据运行状态计算并应用
                    refreshProgressActionButtons()
                } }

                launch { model.isRefreshing.collect { refreshing ->
                    binding.swipeRefresh.isRefreshing = refreshing
                } }

                launch { model.breadcrumbs.collect { crumbs ->
                    binding.tvCurrentPath.text = model.currentPath
                    binding.manualSearchHint.visibility =
                        if (crumbs.isEmpty()) View.VISIBLE else View.GONE
                } }

                launch { model.canGoBack.collect { canBack ->
                    binding.btnBack.visibility =
                        if (canBack) View.VISIBLE else View.INVISIBLE
                } }

                launch { model.error.collect { msg ->
                    if (msg != null) {
                        when {
                            // 取消按钮反馈：原地 Snackbar，不切 ERROR 大页
                            msg == UsbFileManagerViewModel.ERR_CANCELED -> {
                                Snackbar.make(binding.root, R.string.usb_task_canceled, Snackbar.LENGTH_SHORT).show()
                            }
                            // 权限问题：清除错误
                            msg.contains("无权限") -> model.setError(null)
                        }
                    }
                } }

                // 扫描结束后在浏览态重新启用搜索按钮
                launch { model.isScanning.collect { scanning ->
                    if (!scanning &&
                        model.pageState.value == UsbFileManagerViewModel.PageState.BROWSING
                    ) {
                        binding.btnSearch.isEnabled = true
                    }
                } }
            }
        }
    }

}
