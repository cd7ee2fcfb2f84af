/*
 * Base for two-button prompts: a subclass passes a layout and its cancel view id, and the dialog
 * wires both buttons when its view is made.
 */
package com.lanrania.lib_base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import com.vellevio.lib_base.R

/**
 * A prompt shown from [layoutId]: its tvConfirm runs the listener's onConfirm and closes the dialog,
 * its [cancelId] view only closes it.
 */
abstract class ConfirmDialog(private val layoutId: Int, private val cancelId: Int) : DialogFragment() {

    interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * Not kept when the system recreates the fragment, so after a recreation the confirm button
     * only closes the dialog.
     */
    private var listener: ConfirmListener? = null

    fun setDialogListener(listener: ConfirmListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.StyleBaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        // requireViewById throws if the layout lacks tvConfirm or the cancel id. onConfirm runs
        // before dismiss.
        ViewCompat.requireViewById<View>(view, R.id.tvConfirm).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        ViewCompat.requireViewById<View>(view, cancelId).setOnClickListener { dismiss() }
        return view
    }
}
