/*
 * Picks images or videos through the system visual media picker from a headless fragment added to
 * a FragmentActivity. The companion's launch stores the caller's callback in a static map under a
 * random token and adds the fragment with that token, media type and clamped count in its
 * arguments. The fragment registers a single or multiple picker contract in onCreate and launches
 * it once in onStart. When the picker returns, finish hands the URIs to the callback found by
 * token and removes the fragment. Keeping the callback outside the fragment lets a fragment
 * recreated with the same arguments still deliver the result.
 */
package com.vellevio.lib_pic_select.ext

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 在 [FragmentActivity] 生命周期内承载 [ActivityResultContracts.PickVisualMedia] 的 [ActivityResultLauncher]。
 * 相册返回后移除自身。
 */
internal class SystemVisualMediaPickerFragment : Fragment() {

    /**
     * Chosen once in onCreate from the stored count: a count of 1 registers the single-item
     * contract, any other count the multiple-item one.
     */
    private lateinit var pickerLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    /**
     * Saved and restored across recreation, so the picker is launched at most once per fragment.
     */
    private var hasLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        val maxItems = requireArguments().getInt(ARG_MAX_SELECT)
        pickerLauncher = if (maxItems == 1) {
            registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                finish(uri?.let { listOf(it) } ?: emptyList())
            }
        } else {
            registerForActivityResult(
                ActivityResultContracts.PickMultipleVisualMedia(maxItems)
            ) { uris ->
                finish(uris.take(maxItems))
            }
        }
        // 重建时恢复 onSaveInstanceState 保存的启动状态，避免重复拉起相册
        hasLaunched = savedInstanceState?.getBoolean(STATE_LAUNCHED) == true
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        if (hasLaunched) return
        val token = requireArguments().getString(ARG_TOKEN).orEmpty()
        // With no callback under this token, for example when the process was recreated and the
        // static map started empty, there is nobody to deliver to, so the fragment leaves without
        // launching.
        if (!callbacks.containsKey(token)) {
            removeSelf()
            return
        }
        // Set before launching, so a later onStart, such as the one after the picker returns, does
        // not open it again.
        hasLaunched = true
        // Any value other than TYPE_VIDEO, including TYPE_IMAGE, falls back to images only.
        val visualMediaType = when (requireArguments().getInt(ARG_MEDIA_TYPE)) {
            TYPE_VIDEO -> ActivityResultContracts.PickVisualMedia.VideoOnly
            else -> ActivityResultContracts.PickVisualMedia.ImageOnly
        }
        pickerLauncher.launch(PickVisualMediaRequest(visualMediaType))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_LAUNCHED, hasLaunched)
        super.onSaveInstanceState(outState)
    }

    private fun finish(uris: List<Uri>) {
        val token = requireArguments().getString(ARG_TOKEN).orEmpty()
        try {
            // remove ensures the callback runs at most once per token; finally still detaches the
            // fragment if the callback throws.
            callbacks.remove(token)?.invoke(uris)
        } finally {
            removeSelf()
        }
    }

    override fun onDestroy() {
        val token = arguments?.getString(ARG_TOKEN).orEmpty()
        // On a configuration change the callback is kept for the recreated fragment; it is dropped
        // only when the activity itself is finishing.
        if (activity?.isFinishing == true) {
            callbacks.remove(token)
        }
        super.onDestroy()
    }

    private fun removeSelf() {
        parentFragmentManager.beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
    }

    companion object {
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2

        private const val TAG = "SystemVisualMediaPicker"
        private const val ARG_TOKEN = "picker_token"
        private const val ARG_MEDIA_TYPE = "media_type"
        private const val ARG_MAX_SELECT = "max_select"
        private const val STATE_LAUNCHED = "picker_launched"

        /**
         * Callbacks keyed by token, shared by every fragment instance and outliving any single
         * one.
         */
        private val callbacks = ConcurrentHashMap<String, (List<Uri>) -> Unit>()

        /**
         * @param maxSelect 允许选择的最大数量；单选时返回 0 或 1 个 uri
         */
        fun launch(
            activity: FragmentActivity,
            mediaType: Int,
            maxSelect: Int,
            callback: (List<Uri>) -> Unit
        ) {
            val fragmentManager = activity.supportFragmentManager
            // Activity 已进入后台（onSaveInstanceState 已调用）再 commitNow 会抛 IllegalStateException，
            // 直接回调空列表。
            if (fragmentManager.isStateSaved) {
                callback(emptyList())
                return
            }

            // A picker fragment is already attached, so this request returns without registering
            // or invoking its callback.
            if (fragmentManager.findFragmentByTag(TAG) != null) return

            val token = UUID.randomUUID().toString()
            callbacks[token] = callback

            val fragment = SystemVisualMediaPickerFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TOKEN, token)
                    putInt(ARG_MEDIA_TYPE, mediaType)
                    // A request of 0 is stored as 1, which selects the single-item contract in
                    // onCreate.
                    putInt(ARG_MAX_SELECT, safePickerMaxSelect(maxSelect))
                }
            }
            // If the synchronous commit throws, the token is dropped and the caller receives an
            // empty list.
            runCatching {
                fragmentManager.beginTransaction()
                    .add(fragment, TAG)
                    .commitNow()
            }.onFailure {
                callbacks.remove(token)
                callback(emptyList())
            }
        }
    }
}
