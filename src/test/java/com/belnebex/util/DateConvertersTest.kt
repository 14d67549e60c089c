/*
 * Checks the DateConverters helpers against fixed strings and dates: reading 12-hour date-times
 * and bare times, printing 12-hour text, pulling out date and time parts, short date forms, and
 * date ranges counted from today. Expected values that depend on the current day come from
 * DateConverters.today or are rebuilt with kotlinx-datetime arithmetic, so the tests hold on any
 * day. The last test changes the JVM default time zone and restores it afterwards.
 */
package com.belnebex.util

import com.belnebex.util.DateConverters.extractDatePart
import com.belnebex.util.DateConverters.extractTimePart
import com.belnebex.util.DateConverters.formatTime
import com.belnebex.util.DateConverters.normalizeLongDateTime
import com.belnebex.util.DateConverters.parseDate
import com.belnebex.util.DateConverters.toDashedShortDate
import com.belnebex.util.DateConverters.toDateTimeString
import com.belnebex.util.DateConverters.toShortDate
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
class DateConvertersTest {
    /**
     * Taken once when the class is built, and used as the date that bare times below are expected
     * to land on.
     */
    private val today = DateConverters.today

    @Test
    fun parseDateTimeReadsDateTimesAndTimes() {
        assertEquals(LocalDateTime(2024, 3, 5, 13, 30, 15), DateConverters.parseDateTime("2024-03-05 01:30:15 PM"))
        // Midnight is 12 AM, so 12:10 AM becomes hour 0, and a time with no date is placed on
        // today.
        assertEquals(LocalDateTime(today, LocalTime(0, 10)), DateConverters.parseDateTime("12:10 AM"))
        // Surrounding spaces and a lowercase suffix are accepted, and 12 PM stays hour 12.
        assertEquals(LocalDateTime(today, LocalTime(12, 10)), DateConverters.parseDateTime(" 12:10 pm "))
        // A 24-hour time with no AM or PM gives null instead of being read.
        assertNull(DateConverters.parseDateTime("2024-03-05 13:30"))
    }

    @Test
    fun parseDateTimeLenientAcceptsADateAlone() {
        assertEquals(LocalDateTime(2024, 3, 5, 21, 7), DateConverters.parseDateTimeLenient("2024-03-05 09:07 PM"))
        // A date with no time is read as midnight.
        assertEquals(LocalDateTime(2024, 3, 5, 0, 0), DateConverters.parseDateTimeLenient("2024-03-05"))
        assertNull(DateConverters.parseDateTimeLenient("2024-03-05 21:07"))
    }

    @Test
    fun parseDateReadsBothFormats() {
        assertEquals(LocalDate(2024, 3, 5), "2024-03-05".parseDate())
        assertEquals(LocalDate(2024, 3, 5), "05 Mar, 2024".parseDate())
    }

    @Test
    fun toDateTimeStringUsesTwelveHours() = with(DateConverters) {
        // Hour 0 prints as 12 AM and hour 12 as 12 PM, while hour 13 prints as a zero-padded 01
        // PM.
        assertEquals("2024-03-05 12:00:00 AM", LocalDateTime(2024, 3, 5, 0, 0).toDateTimeString())
        assertEquals("2024-03-05 12:00:00 PM", LocalDateTime(2024, 3, 5, 12, 0).toDateTimeString())
        assertEquals("2024-03-05 01:05:09 PM", LocalDateTime(2024, 3, 5, 13, 5, 9).toDateTimeString())
    }

    @Test
    fun partsAndTimesAreExtracted() {
        assertEquals("2024-03-05", "2024-03-05 09:07 PM".extractDatePart())
        // A one-digit hour is padded to two digits and the seconds are dropped.
        assertEquals("09:07 PM", "2024-03-05 9:07:30 PM".extractTimePart())
        assertEquals("--:--", "2024-03-05".extractTimePart())
        assertEquals("12:05 AM", LocalTime(0, 5).formatTime())
        assertEquals("01:05 PM", LocalTime(13, 5).formatTime())
    }

    @Test
    fun shortFormsAndTheInputTheyHandBack() {
        assertEquals("05 Mar, 2024 09:07 PM", "2024-03-05 09:07 PM".normalizeLongDateTime())
        // Hour 25 cannot be read, so the input comes back unchanged; the date-only and non-date
        // inputs below come back the same way.
        assertEquals("2024-03-05 25:07 PM", "2024-03-05 25:07 PM".normalizeLongDateTime())
        assertEquals("05 Mar", "2024-03-05 09:07 PM".toShortDate())
        assertEquals("2024-03-05", "2024-03-05".toShortDate())
        assertEquals("05-Mar-24", "2024-03-05 09:07 PM".toDashedShortDate())
        assertEquals("not a date", "not a date".toDashedShortDate())
    }

    @Test
    fun rangesAreCountedFromToday() {
        // Monday has ordinal 0, so stepping back by today's ordinal lands on this week's Monday: a
        // Thursday, ordinal 3, steps back three days.
        val monday = today.minus(today.dayOfWeek.ordinal, DateTimeUnit.DAY)
        val (weekStart, weekEnd) = DateConverters.currentWeekRange()
        assertEquals(DayOfWeek.MONDAY, LocalDate.parse(weekStart).dayOfWeek)
        assertEquals(monday.toString() to monday.plus(6, DateTimeUnit.DAY).toString(), weekStart to weekEnd)
        assertEquals(
            monday.minus(7, DateTimeUnit.DAY).toString() to monday.minus(1, DateTimeUnit.DAY).toString(),
            DateConverters.lastWeekRange()
        )

        val first = LocalDate(today.year, today.month, 1)
        // The day before next month's first is this month's last day: in February 2024, 1 March
        // minus one day gives 29 February.
        val nextFirst = first.plus(1, DateTimeUnit.MONTH)
        assertEquals(first.toString() to nextFirst.minus(1, DateTimeUnit.DAY).toString(), DateConverters.currentMonthRange())
        assertEquals(
            first.minus(1, DateTimeUnit.MONTH).toString() to first.minus(1, DateTimeUnit.DAY).toString(),
            DateConverters.lastMonthRange()
        )

        assertEquals(today.toString() to today.toString(), DateConverters.todayRange())
        val yesterday = today.minus(1, DateTimeUnit.DAY).toString()
        assertEquals(yesterday to yesterday, DateConverters.yesterdayRange())
        assertEquals(today.minus(3, DateTimeUnit.MONTH).toString() to today.toString(), DateConverters.last3MonthsRange())
        assertEquals(today.minus(6, DateTimeUnit.MONTH).toString() to today.toString(), DateConverters.last6MonthsRange())
        assertEquals(today.minus(1, DateTimeUnit.YEAR).toString() to today.toString(), DateConverters.lastYearRange())

        // The date moves on after first use: here the zone jumps 25 hours.
        val zone = java.util.TimeZone.getDefault()
        try {
            for (id in listOf("Pacific/Kiritimati", "Pacific/Pago_Pago")) {
                java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(id))
                // The expected day is computed in the zone that was just made the default. The two
                // zones never share a calendar date, so a date held over from the first pass would
                // fail the second.
                val day = Clock.System.todayIn(TimeZone.of(id)).toString()
                assertEquals(day to day, DateConverters.todayRange())
            }
        } finally {
            // Puts back the original zone so later tests run in the default they started with.
            java.util.TimeZone.setDefault(zone)
        }
    }
}
