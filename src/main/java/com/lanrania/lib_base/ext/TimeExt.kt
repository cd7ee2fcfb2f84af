package com.lanrania.lib_base.ext

/**
 * Converts seconds to total days (rounded down).
 *
 * @receiver Long Seconds.
 * @return Number of days as a two-digit string.
 */
fun Long.toDays(): String = (this / 86400).twoDigits()

/**
 * Extracts the hour component from total seconds.
 * This returns the number of full hours after removing days.
 *
 * @receiver Long Seconds.
 * @return Hours as a two-digit string.
 */
fun Long.toHours(): String = (this % 86400 / 3600).twoDigits()

/**
 * Extracts the minute component from total seconds.
 * This returns the number of full minutes after removing hour and day components.
 *
 * @receiver Long Seconds.
 * @return Minutes as a two-digit string.
 */
fun Long.toMinutes(): String = (this % 86400 % 3600 / 60).twoDigits()

/**
 * Extracts the second component from total seconds.
 * This returns the remaining seconds after removing day, hour, and minute components.
 *
 * @receiver Long Seconds.
 * @return Seconds as a two-digit string.
 */
fun Long.toSeconds(): String = (this % 86400 % 3600 % 60).twoDigits()

/**
 * Converts seconds to formatted time string.
 * Hours are included when [keepHours] is set or the hour part is not zero.
 *
 * @receiver Long Seconds.
 * @param keepHours Whether to always include hours in the output string.
 * @return Time string in "HH:mm:ss" or "mm:ss" format with leading zeros.
 */
fun Long.toFormattedTime(keepHours: Boolean = false): String {
    // Hours are not capped at 24. Example: 90061 gives "25:01:01".
    val hours = this / 3600
    val minutes = (this % 3600) / 60
    val seconds = (this % 3600) % 60

    // Under an hour without keepHours shows only minutes and seconds. Example: 125 gives "02:05".
    return if (keepHours || hours != 0L) {
        "${hours.twoDigits()}:${minutes.twoDigits()}:${seconds.twoDigits()}"
    } else {
        "${minutes.twoDigits()}:${seconds.twoDigits()}"
    }
}

/**
 * Formats a number to ensure it is displayed with two digits.
 * Adds a leading zero if the number is less than 10.
 *
 * @receiver Long Number to format.
 * @return Two-digit string representation.
 */
fun Long.twoDigits(): String = if (this < 10) "0$this" else "$this"
