/*
 * Shows the retention layout in a DialogFragment and reports which of its two texts was tapped
 * through an optional Listener, which is set by the chainable setClickListener.
 */
package com.rz.lib_user.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.rz.lib_user.databinding.DialogRetentionLayoutBinding

/**
 * 挽留弹窗：离开会员页前推荐永久会员；确认去支付，取消离开，两者都先关闭弹窗
 */
class RetentionDialog : DialogFragment() {

    interface Listener {
        fun cancel()
        fun confirm()
    }

    private var listener: Listener? = null

    /**
     * Returns this so the call can be chained before show.
     */
    fun setClickListener(listener: Listener): RetentionDialog {
        this.listener = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Back presses and outside touches cannot close the dialog, so only the two texts end it.
        isCancelable = false
        val binding = DialogRetentionLayoutBinding.inflate(inflater, container, false)
        binding.tvCancel.setOnClickListener {
            dismiss()
            // With no listener set, the tap only closes the dialog.
            listener?.cancel()
        }
        binding.tvConfirm.setOnClickListener {
            dismiss()
            listener?.confirm()
        }
        return binding.root
    }
}
