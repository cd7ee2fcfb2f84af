/*
 * Runs a multiple-permission request through a headless fragment and reports the outcome through
 * its onResult lambda. get() reuses or adds the fragment by tag and sets the callback, and
 * launch() starts the request once the fragment is resumed. The result handler splits the denied
 * permissions by whether they still show a rationale, calls back on the main thread, then removes
 * the fragment. get() overwrites onResult on the shared instance, so only the latest caller's
 * callback receives the result.
 */
package com.lanrania.lib_base.ext

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PermissionProxyFragment : Fragment() {

    var onResult: (Boolean, Array<String>, Array<String>) -> Unit = { _, _, _ -> }

    /**
     * registerForActivityResult has to run before the fragment is created, which is why the
     * launcher is a field initializer.
     */
    private val launcher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        lifecycleScope.launchWhenResumed {
            handleResult(requireActivity(), result, onResult)
            // commitAllowingStateLoss lets removal proceed even after the activity's state has
            // been saved.
            requireActivity().supportFragmentManager.beginTransaction().remove(this@PermissionProxyFragment).commitAllowingStateLoss()
        }
    }

    fun launch(permissions: Array<String>) {
        // 外层 lifecycleScope.launchWhenResumed 不能省，否则 launch 调用时 PermissionProxyFragment 可能还没到 onResume
        lifecycleScope.launchWhenResumed {
            launcher.launch(permissions)
        }
    }

    /**
     * 在 IO 线程中对被拒绝的权限分类，再切回主线程回调结果
     */
    private suspend fun handleResult(activity: FragmentActivity, result: Map<String, Boolean>, onResult: (Boolean, Array<String>, Array<String>) -> Unit) {
        withContext(Dispatchers.IO) {
            val denied = result.filterValues { !it }.keys.toList()
            val needRationale = denied.filter { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            // Denied with no rationale covers "don't ask again"; for denied {CAMERA, MIC} with a
            // rationale only for CAMERA, needRedirect is {MIC}.
            val needRedirect = denied - needRationale.toSet()

            withContext(Dispatchers.Main) {
                // The second argument holds denied permissions that still show a rationale, not
                // granted ones. An empty result, a cancelled request, reports false.
                onResult(result.isNotEmpty() && denied.isEmpty(), needRationale.toTypedArray(), needRedirect.toTypedArray())
            }
        }
    }

    companion object {
        private const val TAG = "PermissionProxyFragment"

        fun get(activity: FragmentActivity, onResult: (Boolean, Array<String>, Array<String>) -> Unit): PermissionProxyFragment {
            val fm = activity.supportFragmentManager
            // An existing proxy is reused, so repeated calls share one fragment and one launcher.
            val fragment = fm.findFragmentByTag(TAG) as? PermissionProxyFragment
                ?: PermissionProxyFragment().also {
                    // The commit is asynchronous, so a new fragment may not be attached yet when
                    // launch() is called; launch() defers until resumed.
                    fm.beginTransaction().add(it, TAG).commitAllowingStateLoss()
                }
            fragment.onResult = onResult
            return fragment
        }
    }
}
