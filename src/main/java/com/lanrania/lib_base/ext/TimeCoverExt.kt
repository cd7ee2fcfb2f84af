package com.lanrania.lib_base.ext

import android.text.format.DateUtils
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.abs

private const val FMT_YMDHMS = "yyyy-MM-dd HH:mm:ss"
private const val FMT_YMDHMS_COMPACT = "yyyyMMddHHmmss"
private const val FMT_YMD = "yyyy-MM-dd"
private const val FMT_HMS = "HH:mm:ss"
private const val FMT_HM = "HH:mm"

private const val ERROR_MSG = "获取日期异常"

private const val LABEL_AM = "AM"
private const val LABEL_PM = "PM"


/**
 * Any exception becomes the fixed error text, so callers always get a String.
 */
private fun safeRun(block: () -> String): String = runCatching(block).getOrElse { ERROR_MSG }

// ---------- System Time Helpers ----------

/**
 * Returns today's date in "yyyy-MM-dd" format.
 */
fun todayYMD(): String = System.currentTimeMillis().toYMD()

/**
 * Returns the current timestamp in "yyyy-MM-dd HH:mm:ss" format.
 */
fun nowYMDHMS(): String = System.currentTimeMillis().toYMDHMS()

// ---------- Timestamp to String Conversion ----------

/**
 * Converts a [Long] timestamp (in milliseconds) to a date string in "yyyy-MM-dd" format.
 */
fun Long.toYMD(): String = formatWithZone(FMT_YMD)

/**
 * Converts a [Long] timestamp (in milliseconds) to a date-time string in "yyyy-MM-dd HH:mm:ss" format.
 */
fun Long.toYMDHMS(): String = formatWithZone(FMT_YMDHMS)

/**
 * Converts a [Long] timestamp (in milliseconds) to a time string in "HH:mm" format.
 */
fun Long.toHM(): String = formatWithZone(FMT_HM)

/**
 * Converts a [Long] timestamp using a selectable format:
 * - 2 → "HH:mm:ss"
 * - 3 → "HH:mm"
 * - default → "yyyy-MM-dd HH:mm:ss"
 */
fun Long.formatByType(type: Int = 1): String = formatWithZone(
    when (type) {
        // Any other type, including the default 1, gives the full date-time.
        2 -> FMT_HMS
        3 -> FMT_HM
        else -> FMT_YMDHMS
    }
)

/**
 * Formats a timestamp in the GMT+8 time zone.
 * Falls back to the current system time if formatting fails.
 */
private fun Long.formatWithZone(pattern: String): String {
    val sdf = SimpleDateFormat(pattern).apply {
        // Output is fixed to GMT+8 whatever the device zone, while the parse helpers below use the
        // device default zone.
        timeZone = TimeZone.getTimeZone("GMT+8")
    }
    // The fallback is computed first, so a failed format returns the current time, not the error
    // text.
    val default = sdf.format(System.currentTimeMillis())
    return runCatching { sdf.format(this) }.getOrElse { default }
}

// ---------- Timestamp Utilities ----------

/**
 * Formats a duration in seconds to "00:ss" (under a minute) or via [DateUtils.formatElapsedTime].
 */
fun formatDuration(seconds: Long): String {
    // Example: 45 gives "00:45"; 125 gives "02:05"; 3725 gives "1:02:05".
    return if (seconds < 60) {
        "00:${seconds.pad()}"
    } else {
        DateUtils.formatElapsedTime(seconds)
    }
}

// ---------- HH:MM:SS Formatting ----------

/**
 * Converts total seconds (Int) into HH:MM:SS or MM:SS string.
 */
fun Int.toHMS(showHours: Boolean = true): String = this.toLong().toHMS(showHours)

/**
 * Converts string seconds into formatted time string (if valid integer).
 */
fun String.toHMS(showHours: Boolean = true): String {
    // A non-integer string returns ERROR_MSG.
    return this.toIntOrNull()?.toHMS(showHours) ?: ERROR_MSG
}

/**
 * Converts seconds to zero-padded time string.
 */
private fun Long.toHMS(showHours: Boolean): String {
    // Example: 3725 gives 1, 2, 5, shown as "01:02:05". With showHours false the hours are
    // dropped, not folded into minutes, so it shows "02:05".
    val h = this / 3600
    val m = (this % 3600) / 60
    val s = this % 60

    val hh = h.pad()
    val mm = m.pad()
    val ss = s.pad()

    return if (showHours) "$hh:$mm:$ss" else "$mm:$ss"
}

private fun Long.pad(): String = if (this < 10) "0$this" else this.toString()

// ---------- Parse Format String to Timestamp (Safe) ----------

/**
 * Converts a date string in "yyyy-MM-dd HH:mm:ss" to a timestamp.
 * Returns 0L on failure.
 */
fun String.ymdhmsToTimestamp(): Long {
    return runCatching {
        // Parses in the device default zone; an unparseable string gives 0L, the epoch.
        SimpleDateFormat(FMT_YMDHMS).parse(this)?.time ?: 0L
    }.getOrDefault(0L)
}

/**
 * Converts a date string in "yyyy-MM-dd" to a timestamp.
 * Returns 0L on failure.
 */
fun String.ymdToTimestamp(): Long {
    return runCatching {
        SimpleDateFormat(FMT_YMD).parse(this)?.time ?: 0L
    }.getOrDefault(0L)
}

/**
 * Converts a time string in "HH:mm" to a timestamp.
 * Returns 0L on failure.
 */
fun String.hmToTimestamp(): Long {
    return runCatching {
        // Only a time is given, so the result is that time on the epoch day in the default zone,
        // not today.
        SimpleDateFormat(FMT_HM).parse(this)?.time ?: 0L
    }.getOrDefault(0L)
}

/**
 * Converts "yyyy-MM-dd HH:mm:ss" string to another format based on given type code:
 * - 2 → "HH:mm:ss"
 * - 3 → "HH:mm"
 * - default → "yyyy-MM-dd HH:mm:ss"
 */
fun String.reformatByType(type: Int = 1): String {
    // Parsed in GMT+8, the zone formatByType writes in, so the time shown is the time given.
    // Unparseable input becomes 0L and is shown as the epoch in GMT+8, "1970-01-01 08:00:00", not
    // the error text.
    val parser = SimpleDateFormat(FMT_YMDHMS).apply { timeZone = TimeZone.getTimeZone("GMT+8") }
    return (runCatching { parser.parse(this)?.time }.getOrNull() ?: 0L).formatByType(type)
}

// ---------- Time Difference Calculations ----------

/**
 * Computes day difference between two timestamps using calendar comparison.
 */
fun Long.diffDays(other: Long): Int {
    val calA = Calendar.getInstance().apply { timeInMillis = this@diffDays }
    val calB = Calendar.getInstance().apply { timeInMillis = other }

    val yearA = calA.get(Calendar.YEAR)
    val yearB = calB.get(Calendar.YEAR)
    val dayA = calA.get(Calendar.DAY_OF_YEAR)
    val dayB = calB.get(Calendar.DAY_OF_YEAR)

    return when {
        yearA > yearB -> {
            // Example: A on day 2, B on day 365 of a 365-day year gives 2 - 365 + 365 = 2. Each
            // year from B's up to A's adds its own length.
            dayA - dayB + (yearB until yearA).sumOf { if (it.isLeapYear()) 366 else 365 }
        }

        yearA < yearB -> {
            // Mirror of the case above; the result is negative when this is in the earlier year.
            dayA - dayB - (yearA until yearB).sumOf { if (it.isLeapYear()) 366 else 365 }
        }

        else -> dayA - dayB
    }
}

/**
 * Calculates hour difference between two timestamps using day difference and hour gap.
 */
fun Long.diffHours(other: Long): Int {
    val calA = Calendar.getInstance().apply { timeInMillis = this@diffHours }
    val calB = Calendar.getInstance().apply { timeInMillis = other }

    val hourA = calA.get(Calendar.HOUR_OF_DAY)
    val hourB = calB.get(Calendar.HOUR_OF_DAY)

    // Counts hour-of-day boundaries, not elapsed time. Example: B at 23:50, A at 00:10 next day
    // gives 0 - 23 + 24 = 1 for twenty minutes.
    return hourA - hourB + (24 * diffDays(other))
}

/**
 * Calculates minute difference between two timestamps using hour difference and minute gap.
 */
fun Long.diffMinutes(other: Long): Int {
    val calA = Calendar.getInstance().apply { timeInMillis = this@diffMinutes }
    val calB = Calendar.getInstance().apply { timeInMillis = other }

    val minA = calA.get(Calendar.MINUTE)
    val minB = calB.get(Calendar.MINUTE)

    // Seconds are ignored, so 10:00:59 to 10:01:00 counts as one minute.
    return minA - minB + (60 * diffHours(other))
}

// ---------- Week Day Date Utilities ----------

/**
 * Returns the current week's Monday, Tuesday, ..., Sunday date string in both "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" formats.
 * The week runs Monday to Sunday: on a Sunday the other days are the six before it, and on
 * another day Sunday is moved forward to the coming Sunday.
 */
fun mondayYMDHMS(): String = weekDayFormatted(Calendar.MONDAY, FMT_YMDHMS)
fun tuesdayYMDHMS(): String = weekDayFormatted(Calendar.TUESDAY, FMT_YMDHMS)
fun wednesdayYMDHMS(): String = weekDayFormatted(Calendar.WEDNESDAY, FMT_YMDHMS)
fun thursdayYMDHMS(): String = weekDayFormatted(Calendar.THURSDAY, FMT_YMDHMS)
fun fridayYMDHMS(): String = weekDayFormatted(Calendar.FRIDAY, FMT_YMDHMS)
fun saturdayYMDHMS(): String = weekDayFormatted(Calendar.SATURDAY, FMT_YMDHMS)
fun sundayYMDHMS(): String = weekDayFormatted(Calendar.SUNDAY, FMT_YMDHMS)

fun mondayYMD(): String = weekDayFormatted(Calendar.MONDAY, FMT_YMD)
fun tuesdayYMD(): String = weekDayFormatted(Calendar.TUESDAY, FMT_YMD)
fun wednesdayYMD(): String = weekDayFormatted(Calendar.WEDNESDAY, FMT_YMD)
fun thursdayYMD(): String = weekDayFormatted(Calendar.THURSDAY, FMT_YMD)
fun fridayYMD(): String = weekDayFormatted(Calendar.FRIDAY, FMT_YMD)
fun saturdayYMD(): String = weekDayFormatted(Calendar.SATURDAY, FMT_YMD)
fun sundayYMD(): String = weekDayFormatted(Calendar.SUNDAY, FMT_YMD)

private fun weekDayFormatted(day: Int, format: String): String = safeRun {
    val cal = GregorianCalendar()
    val sdf = SimpleDateFormat(format)

    val currentDay = cal.get(Calendar.DAY_OF_WEEK)
    if (currentDay != day) {
        val offset = day - currentDay
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7. Example: on Wednesday (4), Monday gives -2,
        // while Sunday's -3 becomes +4; on Sunday, Monday's +1 becomes -6, so the week runs Monday
        // to Sunday.
        cal.add(Calendar.DAY_OF_MONTH, when {
            day == Calendar.SUNDAY -> 7 - abs(offset)
            currentDay == Calendar.SUNDAY -> offset - 7
            else -> offset
        })
    }

    sdf.format(cal.time)
}

/**
 * Returns the first day (day 1) of the current month in "yyyy-MM-dd" format.
 */
fun firstDayOfMonth(): String = safeRun {
    val cal = GregorianCalendar()
    cal.set(Calendar.DAY_OF_MONTH, 1)
    SimpleDateFormat(FMT_YMD).format(cal.time)
}

/**
 * Returns the last day of the current month in "yyyy-MM-dd" format.
 */
fun lastDayOfMonth(): String = safeRun {
    val cal = GregorianCalendar()
    cal.set(Calendar.DAY_OF_MONTH, 1)
    // Roll wraps within the month without changing it, so rolling day 1 back by one lands on the
    // last day, 28 to 31.
    cal.roll(Calendar.DAY_OF_MONTH, -1)
    SimpleDateFormat(FMT_YMD).format(cal.time)
}

// ---------- Leap Year and AM/PM Utilities ----------

/**
 * Checks if the given [Int] year is a leap year.
 */
fun Int.isLeapYear(): Boolean = (this % 4 == 0 && this % 100 != 0) || this % 400 == 0

/**
 * Checks if the given [String] year (numeric) is a leap year.
 */
fun String.isLeapYear(): Boolean = this.toIntOrNull()?.isLeapYear() ?: false

/**
 * Extracts "AM" or "PM" from a date string in "yyyy-MM-dd HH:mm:ss".
 */
fun String.amOrPmFromYMDHMS(): String {
    // The ParsePosition form returns null for text that does not match, instead of throwing.
    val date = SimpleDateFormat(FMT_YMDHMS).parse(this, ParsePosition(0)) ?: return ERROR_MSG
    // Parse and Date.hours both use the default zone, so the hour matches the text.
    return if (date.hours >= 12) LABEL_PM else LABEL_AM
}

/**
 * Extracts "AM" or "PM" from a time string in "HH:mm:ss".
 */
fun String.amOrPmFromHMS(): String {
    val date = SimpleDateFormat(FMT_HMS).parse(this, ParsePosition(0)) ?: return ERROR_MSG
    return if (date.hours >= 12) LABEL_PM else LABEL_AM
}

/**
 * Calculates the remaining time from now until the end of the current day.
 * Returns a string as "H:m:s" (not zero-padded) or error message on failure.
 */
fun remainingTimeToday(): String = safeRun {
    val sdf = SimpleDateFormat(FMT_YMDHMS_COMPACT)
    val now = sdf.format(Date())
    // Keeps the yyyyMMdd prefix and sets the time to 23:59:59, one second before midnight.
    val today = now.substring(0, 8) + "235959"

    val nowSec = sdf.parse(now).time / 1000
    val endSec = sdf.parse(today).time / 1000
    val diff = endSec - nowSec

    // Not zero-padded. Example: at 23:00:00 the diff is 3599, shown as "0:59:59".
    val h = (diff / 3600).toInt()
    val m = ((diff - h * 3600) / 60).toInt()
    val s = (diff - h * 3600 - m * 60).toInt()

    "$h:$m:$s"
}
