package com.vellevio.module_usb_read_write.ui

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.FileTypeFilter
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.PageState
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel.SearchScope
import com.vellevio.module_usb_read_write.ui.adapter.UsbFileListAdapter

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUsbFileManagerBinding
    private lateinit var model: UsbFileManagerViewModel
    private lateinit var fileAdapter: UsbFileListAdapter

    private fun updateSearchMode(inSearch: Boolean) {
        // LOADING counts as a file-list state so the header views stay visible while a folder
        // loads and don't flicker.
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
        // Unlike the header views, the add button needs FILE_LIST itself, so it is hidden while
        // loading. A null selection-mode value also hides it.
        binding.fabAdd.visibility = if (!inSearch && model.isSelectionMode.value == false &&
            model.pageState.value == PageState.FILE_LIST && !isSystemMode) View.VISIBLE else View.GONE
        binding.toolbar.title = if (inSearch) getString(R.string.usb_search) else buildToolbarTitle()

        if (inSearch) {
            binding.etSearch.requestFocus()
            showKeyboard(binding.etSearch)
            updateSearchScopeButtons(model.searchScope.value)
        } else {
            binding.etSearch.text.clear()
            hideKeyboard()
            fileAdapter.setShowSearchPath(false)
        }
        // Rebuilds the options menu so its items match the new search state.
        invalidateOptionsMenu()
    }

    private fun updateVisibleFiles(files: List<UsbFileInfo>) {
        fileAdapter.submitList(files)
        // Only global-scope search results show each file's path. Local results and normal
        // browsing don't.
        fileAdapter.setShowSearchPath(
            model.isSearchMode.value == true && model.searchScope.value == SearchScope.GLOBAL
        )
        val isSearchMode = model.isSearchMode.value == true
        // With a blank query and no category view, the "no results" view stays hidden, so entering
        // search doesn't show it before anything is typed.
        val hasSearchContent = model.searchQuery.value.isNotBlank() || model.isCategoryViewMode.value == true
        val isFileListMode = model.pageState.value == PageState.FILE_LIST
        // When the state is FILE_LIST, at most one of these three views is visible. In any other
        // state all three are hidden.
        binding.rvFiles.visibility = if (isFileListMode && files.isNotEmpty()) View.VISIBLE else View.GONE
        binding.viewEmptyFolder.visibility = if (isFileListMode && files.isEmpty() && !isSearchMode) View.VISIBLE else View.GONE
        binding.viewSearchEmpty.visibility = if (isFileListMode && files.isEmpty() && isSearchMode && hasSearchContent) View.VISIBLE else View.GONE
    }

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

    private fun updateFileTypeFilterButtons(filter: FileTypeFilter) {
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
        // Exactly one button, the one matching the filter, gets the primary color.
        buttons.forEach { (type, btn) ->
            val isActive = type == filter
            btn.setTextColor(if (isActive) primaryColor else hintColor)
            btn.strokeColor = ColorStateList.valueOf(
                if (isActive) primaryColor else hintColor
            )
        }
    }

    private fun buildToolbarTitle(): String {
        val path = model.currentPath
        // The root shows a label instead of "/". Other paths show their last segment, e.g.
        // "/DCIM/Camera" gives "Camera".
        return if (path == "/") {
            getString(R.string.usb_root_path)
        } else {
            path.substringAfterLast('/')
        }
    }

    private fun updateDeviceInfo(info: UsbFileManagerViewModel.DeviceInfo?) {
        // A null info leaves the previous device text and progress unchanged.
        info ?: return
        binding.tvDeviceLabel.text = info.label
        // In system file mode a hint replaces the used/total space text.
        binding.tvStorageInfo.text = if (model.isSystemFileMode) {
            getString(R.string.usb_system_usb_hint)
        } else {
            getString(R.string.usb_label_space, info.readableUsed, info.readableTotal)
        }
        binding.progressStorage.progress = info.usagePercent
        // Order matters because the first match wins: 90 and above is critical, 75 to 89 is
        // warning, anything lower is normal.
        val barColor = when {
            info.usagePercent >= 90 -> getColor(R.color.usb_storage_bar_critical)
            info.usagePercent >= 75 -> getColor(R.color.usb_storage_bar_warning)
            else -> getColor(R.color.usb_storage_bar_normal)
        }
        binding.progressStorage.setIndicatorColor(barColor)
    }

    private fun updateBreadcrumb(crumbs: List<String>) {
        val container = binding.breadcrumbContainer
        // The crumbs are rebuilt from scratch on every call. An empty list leaves the container
        // empty and skips the scroll.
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
                // 48dp minimum touch target converted to pixels, e.g. 96 px at density 2.0.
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
                // The last crumb is the current directory, so it is marked activated and drawn in
                // the primary color.
                isActivated = index == crumbs.lastIndex
                setTextColor(
                    if (index == crumbs.lastIndex)
                        getColor(R.color.usb_primary)
                    else
                        getColor(R.color.usb_text_secondary)
                )
                setOnClickListener { onBreadcrumbClicked(index, crumbs, path, it) }
            }
            container.addView(breadcrumbText)

            // Separators go only between crumbs, never after the last one.
            if (index < crumbs.lastIndex) {
                val separator = TextView(this).apply {
                    text = " › "
                    textSize = 13f
                    setTextColor(getColor(R.color.usb_text_hint))
                }
                container.addView(separator)
            }
        }

        // Posted so the scroll runs after layout has measured the new crumbs. Scrolling at once
        // would use the old content width.
        binding.scrollBreadcrumb.post { scrollBreadcrumbToEnd() }
    }

}
