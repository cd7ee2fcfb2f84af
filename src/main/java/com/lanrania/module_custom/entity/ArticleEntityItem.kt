package com.lanrania.module_custom.entity

/**
 * An article opened by ArticleDetailsActivity, parsed from its JSON extra.
 */
data class ArticleEntityItem(val title: String, val url: String)
