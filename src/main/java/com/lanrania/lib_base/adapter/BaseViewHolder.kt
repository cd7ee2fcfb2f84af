/*
 * Plain view holders: one wraps a view, the other also keeps the ViewBinding it was built from.
 */
package com.lanrania.lib_base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

class BaseBindViewHolder<B : ViewBinding>(val binding: B) : BaseViewHolder(binding.root)
