/*
 * Renders an optional search badge into the activity's search count hint, and hides the hint when
 * there is no badge.
 */
package com.vellevio.module_usb_read_write.ui

import android.view.View
import com.vellevio.module_usb_read_write.R
import kotlinx.coroutines.flow.FlowCollector

internal class SearchBadgeCollector(private val activity: UsbFileManagerActivity) :
    FlowCollector<UsbFileManagerViewModel.SearchBadge?> {
    override suspend fun emit(badge: UsbFileManagerViewModel.SearchBadge?) {
        // A null badge hides the hint, and any badge shows it.
        activity.binding.tvSearchCountHint.visibility =
            if (badge != null) View.VISIBLE else View.GONE
        // The scope picks the string, so a GLOBAL badge with count 3 formats
        // usb_search_results_global with 3.
        activity.binding.tvSearchCountHint.text = when (badge?.scope) {
            UsbFileManagerViewModel.SearchScope.LOCAL -> activity.getString(
                R.string.usb_search_results_local,
                badge.count
            )

            UsbFileManagerViewModel.SearchScope.GLOBAL -> activity.getString(
                R.string.usb_search_results_global,
                badge.count
            )

            // A null badge yields a null scope here, which leaves the hidden hint empty.
            null -> ""
        }
    }
}
