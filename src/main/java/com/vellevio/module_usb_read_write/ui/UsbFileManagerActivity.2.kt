package com.vellevio.module_usb_read_write.ui

import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.databinding.ActivityUsbFileManagerBinding
import com.vellevio.module_usb_read_write.ui.adapter.UsbFileListAdapter

class UsbFileManagerActivity : AppCompatActivity() {

    private lateinit var model: UsbFileManagerViewModel
    private lateinit var binding: ActivityUsbFileManagerBinding
    private lateinit var fileAdapter: UsbFileListAdapter

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started.
     */
    private val systemUsbTreeLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            onSystemUsbTreeResult(uri)
        }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val state = model.pageState.value
        // LOADING counts as the list page so the list actions don't disappear and reappear during
        // every load.
        val onList = state == UsbFileManagerViewModel.PageState.FILE_LIST ||
            state == UsbFileManagerViewModel.PageState.LOADING
        val systemMode = model.isSystemFileMode()
        val inSearch = model.isSearchMode.value
        val opRunning = model.isOperationRunning()
        menu.findItem(R.id.action_search)?.isVisible = onList && !inSearch && !opRunning
        menu.findItem(R.id.action_sort)?.isVisible = onList && !inSearch && !opRunning
        menu.findItem(R.id.action_eject)?.isVisible =
            onList && !inSearch && !systemMode && !model.isOperationRunning()
        menu.findItem(R.id.action_save_location)?.isVisible =
            onList && !inSearch && !systemMode && !opRunning
        menu.findItem(R.id.action_help)?.isVisible = true
        val selection = model.isSelectionMode.value
        menu.findItem(R.id.action_copy_to)?.isVisible = onList && selection && !systemMode && !opRunning
        menu.findItem(R.id.action_move_to)?.isVisible = onList && selection && !systemMode && !opRunning
        // Unlike copy and move, duplicate is also hidden while searching.
        menu.findItem(R.id.action_duplicate)?.isVisible =
            onList && selection && !inSearch && !systemMode && !opRunning
        menu.findItem(R.id.action_refresh)?.isVisible = onList && !inSearch && !opRunning
        menu.findItem(R.id.action_open_system_usb)?.isVisible = !opRunning
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While an operation runs, every item except help is consumed here with a toast, including
        // ones that stay visible in the menu.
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
                // A null start location lets the system picker open wherever it defaults.
                systemUsbTreeLauncher.launch(null)
                true
            }
            R.id.action_help -> { showHelpDialog(); true }
            R.id.action_toggle_view -> { model.toggleGridMode(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's up arrow goes through the same handler as the back press, not the default
        // up navigation.
        binding.toolbar.setNavigationOnClickListener {
            handleBackPress()
        }
    }

    private fun setupRecyclerView() {
        fileAdapter = UsbFileListAdapter(
            this,
            { path ->
                // No thumbnails while browsing through the system document tree
                if (model.isSystemFileMode()) null else UsbDriveManager.decodeThumbnail(path)
            },
            { file -> handleFileClick(file) },
            { file -> handleFileLongClick(file) },
            { anchor, file -> showFileMoreMenu(anchor, file) }
        )
        binding.rvFiles.adapter = fileAdapter
        binding.rvFiles.layoutManager = LinearLayoutManager(this)
        binding.rvFiles.addItemDecoration(DividerItemDecoration(binding.rvFiles.context, DividerItemDecoration.VERTICAL))
    }

    private fun applyLayoutMode(grid: Boolean) {
        val rv = binding.rvFiles
        if (grid) {
            // Fit roughly one 160dp column per width, with at least 2. For example, 411dp gives 2
            // columns and 800dp gives 5.
            val columns = (resources.configuration.screenWidthDp / 160).coerceAtLeast(2)
            rv.layoutManager = GridLayoutManager(this, columns)
            // Remove every decoration before switching, or each toggle would stack another
            // divider. Grid mode ends with none.
            while (rv.itemDecorationCount > 0) rv.removeItemDecorationAt(0)
            fileAdapter.setGridMode(true)
        } else {
            rv.layoutManager = LinearLayoutManager(this)
            // Clear first so re-entering list mode leaves exactly one divider.
            while (rv.itemDecorationCount > 0) rv.removeItemDecorationAt(0)
            rv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            fileAdapter.setGridMode(false)
        }
    }

}
