package com.lanrania.lib_base.ext

import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Measures the combined width (text + padding + margins) of this [TextView] in pixels.
 *
 * Uses Paint.measureText() for text width, then adds paddingStart + paddingEnd and margins.
 */
fun TextView.measureTextWidth(): Float {
    // Width comes from the view's current paint, so text size, typeface and the fake-bold flag
    // apply; the text is measured as one line, ignoring wrapping.
    val textWidth = paint.measureText(text.toString())
    val padding = paddingStart + paddingEnd
    // Margins count only when the layout params are MarginLayoutParams, otherwise zero. Example:
    // text 100px, padding 8+8, margins 4+4 gives 124.
    val startMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
    val endMargin = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
    return textWidth + padding + startMargin + endMargin
}

/**
 * Measures the total combined width of all child [TextView] views in [container].
 *
 * Only TextView children are considered; other child types are skipped.
 */
fun measureTextGroupWidth(container: ViewGroup): Float {
    var total = 0f
    for (i in 0 until container.childCount) {
        val child = container.getChildAt(i)
        // Non-TextView children add nothing, and the container's own padding is not included.
        if (child is TextView) total += child.measureTextWidth()
    }
    return total
}

/**
 * Adds a standard strikethrough effect to this [TextView].
 */
fun TextView.addStrikethrough() {
    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
}

/**
 * Removes the strikethrough effect from this [TextView].
 */
fun TextView.removeStrikethrough() {
    // Clears only the strikethrough bit and leaves other paint flags as they are.
    paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
}

/**
 * Formats and sets a member code into this [TextView] with spaces separating components.
 *
 * For codes longer than 8 characters, formats as:
 * `"<first-3> <middle-6> <last-n>"`
 *
 * For codes 8 characters or shorter, displays the raw length as a number.
 *
 * @param code Optional member code string
 */
fun TextView.showMemberCode(code: String?) {
    text = code?.let {
        if (it.length > 8) {
            val lead = it.substring(0, 3)
            // Length over 8 keeps substring(3, 9) in range. Example: "ABCDEFGHIJK" shows as "ABC
            // DEFGHI JK"; a 9-character code ends with an empty tail after the last space.
            val middle = it.substring(3, 9)
            val tail = it.substring(9)
            "$lead $middle $tail"
        } else {
            // A null code clears the text to an empty string.
            it.length.toString()
        }
    } ?: ""
}

/**
 * Applies a "fake bold" effect to this [TextView] using Paint.
 *
 * This will render bold text visually even if font does not include a real bold variant.
 */
fun TextView.fakeBold() {
    // Sets a paint flag only; the typeface is unchanged and the flag stays until cleared.
    paint.isFakeBoldText = true
}

/**
 * Applies true bold font to this [TextView] using `Typeface.BOLD`.
 */
fun TextView.trueBold() {
    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
}

/**
 * Sets drawable resources (by ID) for compound drawables (start, top, end, bottom).
 * This method supports LTR and RTL layouts.
 *
 * @param start drawable resource ID for leading (start) edge
 * @param top drawable resource ID for top edge
 * @param end drawable resource ID for trailing (end) edge
 * @param bottom drawable resource ID for bottom edge
 * @return the same TextView for chaining
 */
fun TextView.setCompoundDrawables(
    @DrawableRes start: Int = 0,
    @DrawableRes top: Int = 0,
    @DrawableRes end: Int = 0,
    @DrawableRes bottom: Int = 0
) = apply {
    // Relative variant, so start and end swap under RTL; 0 means no drawable on that edge.
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
}

/**
 * Sets actual [Drawable] objects as compound drawables (start, top, end, bottom), each with its
 * intrinsic bounds. Named apart from TextView's own setCompoundDrawables, which would take a call
 * with four drawables.
 *
 * @param start drawable for leading (start) edge
 * @param top drawable for top edge
 * @param end drawable for trailing (end) edge
 * @param bottom drawable for bottom edge
 * @return the same TextView for chaining
 */
fun TextView.setRelativeCompoundDrawables(
    start: Drawable? = null,
    top: Drawable? = null,
    end: Drawable? = null,
    bottom: Drawable? = null
) = apply {
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
}
