package com.vellevio.module_usb_read_write.ui

/** Pairs the search query with the category-mode flag. */
internal suspend fun searchQueryAndCategoryMode(query: String, categoryMode: Boolean): Pair<String, Boolean> = query to categoryMode
