/*
 * Checks the time extension functions: formatting epoch milliseconds at GMT+8, padding second
 * counts into hour, minute and second parts, parsing in the device's default zone, day and hour
 * differences, AM/PM, week bounds and leap years. Failed parses give 0 or a fixed error message.
 * The second test sets UTC as the default zone and restores it in finally, so parse results are
 * the same on any machine.
 */
package com.lanrania.lib_base.ext

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimeFormattingTest {

    @Test
    fun timestampsFormatInGmt8AndDurationsPadTheirParts() {
        // 2024-03-01 00:30:00 UTC
        val t = 1709253000000L
        assertEquals("2024-03-01", t.toYMD())
        assertEquals("2024-03-01 08:30:00", t.toYMDHMS())
        // At GMT+8 the 00:30 UTC instant becomes 08:30, and type 3 keeps just hours and minutes.
        assertEquals("08:30", t.formatByType(3))
        // 3725 s = 1 h 2 min 5 s; showHours false drops the hour part.
        assertEquals("01:02:05", 3725.toHMS())
        assertEquals("02:05", 3725.toHMS(showHours = false))
        // A string that is not a number gives the fixed error text instead of throwing.
        assertEquals("获取日期异常", "x".toHMS())
        assertEquals("00:45", formatDuration(45))
        assertEquals("02:05", 125L.toFormattedTime())
        // 90061 s = 25 h 1 min 1 s; hours are not wrapped at 24, and toDays gives the whole days,
        // 90061 / 86400 = 1, padded to two digits.
        assertEquals("25:01:01", 90061L.toFormattedTime())
        assertEquals("01", 90061L.toDays())
    }

    @Test
    fun parsingUsesTheDeviceZoneAndFailsToZero() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals(1709253000000L, "2024-03-01 00:30:00".ymdhmsToTimestamp())
            assertEquals(0L, "not a date".ymdToTimestamp())
            // A failed parse falls back to 0, which prints at GMT+8 as eight hours after the
            // epoch.
            assertEquals("1970-01-01 08:00:00", "bad".reformatByType())
            val dec31 = "2023-12-31 23:50:00".ymdhmsToTimestamp()
            val jan1 = "2024-01-01 00:10:00".ymdhmsToTimestamp()
            // Only 20 minutes apart across midnight, yet both give 1, so neither difference is a
            // plain floor of the elapsed time.
            assertEquals(1, jan1.diffDays(dec31))
            assertEquals(1, jan1.diffHours(dec31))
            // Two non-leap years give 2 × 365 = 730, and swapping the operands flips the sign.
            assertEquals(730, jan1.diffDays("2022-01-01 00:10:00".ymdhmsToTimestamp()))
            assertEquals(-730, "2022-01-01 00:10:00".ymdhmsToTimestamp().diffDays(jan1))
            assertEquals("PM", "2024-03-01 13:30:00".amOrPmFromYMDHMS())
            // A time with no date part does not parse and gives the error text.
            assertEquals("获取日期异常", "13:30".amOrPmFromYMDHMS())
            assertEquals("获取日期异常", "later".amOrPmFromHMS())
        } finally {
            TimeZone.setDefault(zone)
        }
        // Monday to Sunday of one week, whatever today is
        assertEquals(6, sundayYMD().ymdToTimestamp().diffDays(mondayYMD().ymdToTimestamp()))
        assertTrue(2000.isLeapYear())
        // 1900 is divisible by 100 but not by 400, so it is not a leap year, while 2000 is; the
        // check accepts both Int and String.
        assertFalse("1900".isLeapYear())
    }
}
