/*
 * One feedback category: an id with its name.
 */
package com.lanrania.lib_base.entity

data class FeedbackTypeEntity(val id: Int, val feedbackType: String)
