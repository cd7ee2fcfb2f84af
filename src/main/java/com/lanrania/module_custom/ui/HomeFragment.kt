/*
 * Shows the home screen: a collapsible connection guide, a button that opens the USB file manager,
 * a VIP entry, and a summary of recent file tasks. initView wires the click listeners and sets VIP
 * visibility once. onResume re-reads the task history from shared preferences on every resume, so
 * records written elsewhere appear when the user returns. The summary shows a bold-headed,
 * truncated preview that expands to the full text when tapped.
 */
package com.lanrania.module_custom.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import com.vellevio.module_usb_read_write.ui.UsbFileManagerActivity
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.ext.gone
import com.lanrania.lib_base.ext.visible
import com.lanrania.lib_base.fragment.MVVMBaseFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.ad.AdSimpleUtils
import com.lanrania.module_custom.databinding.FragmentHomeLayoutBinding
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.ui.vip.VipActivity
import androidx.lifecycle.ViewModelProvider
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeFragment : MVVMBaseFragment<BaseViewModel, FragmentHomeLayoutBinding>() {

    override fun createViewModel(): BaseViewModel {
        return ViewModelProvider(this).get(BaseViewModel::class.java)
    }

    override fun createViewBinding(): FragmentHomeLayoutBinding {
        return FragmentHomeLayoutBinding.inflate(layoutInflater)
    }

    override fun initView(rootView: View) {
        binding.toggleGuide.setOnClickListener {
            // The guide's current visibility is the only toggle state, so a GONE or INVISIBLE
            // guide counts as hidden and the first tap shows it.
            val show = binding.connectionGuide.visibility != View.VISIBLE
            binding.connectionGuide.visibility = if (show) View.VISIBLE else View.GONE
            binding.toggleGuide.text = if (show) "收起连接说明" else "连接说明"
            binding.toggleGuide.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (show) R.mipmap.v6_chevron_up else R.mipmap.v6_chevron_down,
                0
            )
        }

        binding.btnOpenUsbManager.setOnClickListener {
            // The launch is handed to AdSimpleUtils.checkShowPay as a callback, so whether and
            // when the manager opens is decided there.
            AdSimpleUtils.checkShowPay(requireActivity(), 1) {
                startActivity(Intent(requireActivity(), UsbFileManagerActivity::class.java))
            }
        }
        binding.ivGoVip.setOnClickListener {
            VipActivity.start(requireActivity())
        }

        // The VIP entry appears only when the user switch is on and the user is not VIP. It is
        // checked once here, so a later VIP change shows only after the view is rebuilt.
        if (SwitchConfigUtils.isShowUser()) {
            if (UserInfoManger.checkVip()) {
                binding.ivGoVip.gone()
            } else {
                binding.ivGoVip.visible()
            }
        } else {
            binding.ivGoVip.gone()
        }
    }

    override fun onResume() {
        super.onResume()
        val prefs = requireContext().getSharedPreferences("usb_task_history", Context.MODE_PRIVATE)
        // Malformed stored JSON yields null and is treated as zero records rather than crashing
        // the screen.
        val array = runCatching {
            JSONArray(prefs.getString("records", "[]"))
        }.getOrNull()
        val recentRecords = buildList {
            // When the array is null the count is 0, so the non-null assertion below is never
            // reached.
            val count = minOf(array?.length() ?: 0, 3)
            for (i in 0 until count) {
                // A record that lacks a key or has a wrong type is dropped on its own and not
                // replaced. If the second of five entries is broken, only two records show.
                val item = runCatching {
                    val obj = array!!.getJSONObject(i)
                    val time = SimpleDateFormat("MM/dd HH:mm", Locale.CHINA)
                        .format(Date(obj.getLong("time")))
                    val status = if (obj.getBoolean("success")) "完成" else "未完成"
                    "$time · $status\n${obj.getString("message")}"
                }.getOrNull()
                if (item != null) add(item)
            }
        }
        val fullText = recentRecords.joinToString("\n\n")
        val previewText = SpannableStringBuilder().apply {
            recentRecords.forEachIndexed { index, record ->
                if (index > 0) append("\n\n")
                // Each record is split at its first newline; any further newlines stay in the
                // message part.
                val firstLine = record.substringBefore('\n')
                // The start offset is captured before appending, so the bold span covers exactly
                // this record's time and status line.
                val statusStart = length
                append(firstLine)
                setSpan(StyleSpan(Typeface.BOLD), statusStart, length, 0)
                val second = record.substringAfter('\n')
                // Messages over 64 characters are cut to 61 plus an ellipsis; a 100-character
                // message shows as 62.
                append("\n").append(if (second.length > 64) second.take(61) + "…" else second)
            }
            if (recentRecords.isNotEmpty()) append("\n\n点击展开完整记录")
        }
        binding.recentTaskSummary.apply {
            text = if (recentRecords.isEmpty()) {
                "还没有文件处理记录\n完成导入、导出或整理后可在这里回看"
            } else {
                previewText
            }
            // Adds 4dp of extra line spacing, converted to pixels with the screen density.
            setLineSpacing(4f * resources.displayMetrics.density, 1f)
            // Each resume installs a fresh listener with a new flag and resets the text to the
            // preview, so the summary always starts collapsed.
            var expanded = false
            setOnClickListener {
                if (recentRecords.isEmpty()) return@setOnClickListener
                expanded = !expanded
                text = if (expanded) "$fullText\n\n点击收起" else previewText
            }
            // With no records the view is neither clickable nor focusable, matching the early
            // return in the listener.
            isClickable = recentRecords.isNotEmpty()
            isFocusable = recentRecords.isNotEmpty()
        }
    }

    override fun initData() {

    }

}
