/*
 * Gives tests a ViewBinding whose root is a single TextView, so adapters and screens that need a
 * generated binding can run without a layout file.
 */
package com.lanrania.lib_base

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** A binding whose whole layout is one TextView, with the static inflate that generated bindings have. */
class TextBinding(private val text: TextView) : ViewBinding {
    override fun getRoot(): TextView = text

    companion object {
        /**
         * Neither parent nor attachToParent is used, so the new TextView is never attached
         * anywhere.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            TextBinding(TextView(inflater.context))
    }
}
