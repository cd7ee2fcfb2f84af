/*
 * Picks what the search badge shows: null when search is off or a plain query is blank, else the
 * scope, query and its result list.
 */
package com.vellevio.module_usb_read_write.ui

import com.vellevio.module_usb_read_write.model.UsbFileInfo

internal suspend fun rawSearchBadge(
    searchEnabled: Boolean,
    pair: Pair<String, Boolean>,
    scope: UsbFileManagerViewModel.SearchScope,
    globalResults: List<UsbFileInfo>,
    localResults: List<UsbFileInfo>,
): Triple<UsbFileManagerViewModel.SearchScope, String, List<UsbFileInfo>>? {
    val (query, categoryMode) = pair
    if (!searchEnabled) return null
    // Category mode skips the blank check and forces GLOBAL results, even for an empty query.
    return if (categoryMode) {
        Triple(UsbFileManagerViewModel.SearchScope.GLOBAL, query, globalResults)
    } else if (query.isBlank()) {
        null
    } else {
        val results = if (scope == UsbFileManagerViewModel.SearchScope.LOCAL) localResults else globalResults
        Triple(scope, query, results)
    }
}
