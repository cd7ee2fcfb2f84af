/*
 * Pairs a flag with a selection set, so true.pairWithSelection(setOf("a")) yields (true, {a}).
 */
package com.vellevio.module_usb_read_write.ui

internal fun Boolean.pairWithSelection(selection: Set<String>) = this to selection
