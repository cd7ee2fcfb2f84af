/*
 * Shorthands for hiding a view without keeping its space, and for showing it.
 */
package com.lanrania.lib_base.ext

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
