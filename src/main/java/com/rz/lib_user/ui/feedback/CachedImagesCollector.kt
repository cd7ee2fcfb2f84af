/*
 * Copies at most remainingCount picked image URIs into the cache through the activity, dropping
 * each copy that returns null.
 */
package com.rz.lib_user.ui.feedback

import android.net.Uri

internal class CachedImagesCollector(
    private val uris: List<Uri>,
    private val remainingCount: Int,
    private val activity: FeedbackActivity,
) {
    fun collect(): List<String> {
        return uris.take(remainingCount).mapNotNull { uri ->
            activity.copyImageToCache(uri)
        }
    }
}
