package com.lanrania.lib_base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import com.vellevio.lib_base.R

/** Asks before the VIP page: confirm runs the listener and closes, cancel only closes. */
class PayDialog : DialogFragment() {

    interface DialogListener {
        fun onConfirm()
    }

    private var listener: DialogListener? = null

    fun setDialogListener(listener: DialogListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.StyleBaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_pay_layout, container, false)
        ViewCompat.requireViewById<View>(view, R.id.tvConfirm).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        ViewCompat.requireViewById<View>(view, R.id.ivCancel).setOnClickListener { dismiss() }
        return view
    }
}
