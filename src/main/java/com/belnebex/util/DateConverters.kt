/*
 * Converts between kotlinx-datetime values and text: ISO yyyy-MM-dd dates, 12-hour "hh:mm[:ss]
 * AM/PM" date-times and "dd Mon, yyyy" display forms, and builds ISO start/end date pairs relative
 * to today. Parsers turn 12-hour text into 24-hour LocalDateTime values, and the formatters turn
 * those values back into 12-hour text. Every clock read uses the system default time zone. The
 * object holds only immutable format objects and a month-name list, so its methods need no call
 * order. Several String extensions return their input unchanged when it cannot be parsed, but
 * parseDate lets its last parse error reach the caller.
 */
package com.belnebex.util

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.format.Padding
import kotlinx.datetime.format.char
import kotlinx.datetime.format.optional
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Because the object carries the ExperimentalTime opt-in marker, code that uses it must opt in to
 * ExperimentalTime as well.
 */
@ExperimentalTime
object DateConverters {

    /** Today's date, read at each use. */
    val today: LocalDate get() = Clock.System.todayIn(TimeZone.currentSystemDefault())

    // ---------------- FORMATTERS ----------------

    private val dateTimeFormat = LocalDateTime.Format {
        // Day and month are zero-padded numbers; the hour is a 12-hour clock value that the AM/PM
        // marker below resolves.
        year(); char('-'); monthNumber(); char('-'); day(Padding.ZERO)
        char(' '); amPmHour(); char(':'); minute()
        // The seconds section may be missing when parsing.
        optional { char(':'); second() }
        char(' '); amPmMarker("AM", "PM")
    }

    /**
     * Used by parseDateTimeLenient when the input has no time part.
     */
    private val isoDateFormat = LocalDate.Format { year(); char('-'); monthNumber(); char('-'); day(Padding.ZERO) }

    /**
     * Indexed by month number minus one, so month 3 maps to index 2, "Mar".
     */
    private val MONTH_ABBREVIATIONS =
        listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")

    /** Format: `yyyy-MM-dd` */
    private val isoDateOnlyFormat = LocalDate.Format { year(); char('-'); monthNumber(); char('-'); day(Padding.ZERO) }

    /** Format: `dd MMM, yyyy` */
    private val englishDateFormat = LocalDate.Format {
        day(Padding.ZERO); char(' '); monthName(MonthNames.ENGLISH_ABBREVIATED); char(','); char(' '); year()
    }

    // ---------------- PARSE HELPERS ----------------

    /**
     * Parses string strictly to [LocalDateTime].
     * Supports `yyyy-MM-dd hh:mm[:ss] AM/PM` or `hh:mm[:ss] AM/PM`; returns null for anything else.
     */
    fun parseDateTime(str: String): LocalDateTime? {
        val s = str.trim()
        // The hour may be one or two digits, seconds are optional, the space before the marker is
        // optional and the marker ignores case; both patterns must match the whole trimmed string.
        val dateTimeRegex = Regex("^(\\d{4})-(\\d{2})-(\\d{2})\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*(AM|PM)$", RegexOption.IGNORE_CASE)
        val timeRegex = Regex("^(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*(AM|PM)$", RegexOption.IGNORE_CASE)

        // A seconds group that did not match destructures to an empty string, so it becomes "0".
        dateTimeRegex.matchEntire(s)?.destructured?.let { (y,mo,d,h,mi,se,am) ->
            return LocalDateTime(y.toInt(),mo.toInt(),d.toInt(),convertTo24Hour(h.toInt(),am),mi.toInt(),se.ifEmpty{"0"}.toInt())
        }
        // A bare time takes today's date, so "7:05 PM" gives 19:05:00 on the current date.
        timeRegex.matchEntire(s)?.destructured?.let { (h,mi,se,am) ->
            val n = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
            return LocalDateTime(n.year,n.month,n.day,convertTo24Hour(h.toInt(),am),mi.toInt(),se.ifEmpty{"0"}.toInt())
        }
        return null
    }

    /**
     * Lenient parse to [LocalDateTime]: accepts `yyyy-MM-dd hh:mm[:ss] AM/PM` or `yyyy-MM-dd`;
     * returns null when parsing fails.
     */
    fun parseDateTimeLenient(str: String): LocalDateTime? = runCatching {
        val s = str.trim()
        when {
            // A marker anywhere in the text selects the 12-hour format.
            s.contains("AM", true) || s.contains("PM", true) -> {
                val dt = dateTimeFormat.parse(s)
                val h = when {
                    // A PM hour below 12 gets 12 added, an AM hour of 12 becomes 0, and any other
                    // hour is kept.
                    s.endsWith("PM", true) && dt.hour < 12 -> dt.hour + 12
                    s.endsWith("AM", true) && dt.hour == 12 -> 0
                    else -> dt.hour
                }
                LocalDateTime(dt.year,dt.month,dt.day,h,dt.minute,dt.second,dt.nanosecond)
            }
            s.contains(":") -> dateTimeFormat.parse(s)
            else -> { val d = isoDateFormat.parse(s); LocalDateTime(d.year,d.month,d.day,0,0,0) }
        }
    }.getOrNull()

    /** Returns the current date-time in the system default time zone. */
    fun currentDateTime(): LocalDateTime =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    // ---------------- FORMAT HELPERS ----------------

    /** Formats as `yyyy-MM-dd hh:mm:ss AM/PM`. */
    fun LocalDateTime.toDateTimeString(): String {
        // Years below 1000 are padded to four digits.
        val y = year.toString().padStart(4, '0')
        val mo = month.number.toString().padStart(2, '0')
        val d = day.toString().padStart(2, '0')
        val h = hour
        val mi = minute.toString().padStart(2, '0')
        val se = second.toString().padStart(2, '0')
        // Hour 15 becomes "03 PM", hour 0 becomes "12 AM" and hour 12 becomes "12 PM".
        val (h12, amPm) = when {
            h == 0 -> "12" to "AM"
            h < 12 -> h.toString().padStart(2, '0') to "AM"
            h == 12 -> "12" to "PM"
            else -> (h - 12).toString().padStart(2, '0') to "PM"
        }
        return "$y-$mo-$d $h12:$mi:$se $amPm"
    }

    /** Returns the `yyyy-MM-dd` part of a date-time string. */
    fun String.extractDatePart(): String {
        val t = trim()
        return when {
            // A bare date is returned as is; any other text yields everything before its first
            // space, which is not checked to be a date.
            t.matches(Regex("^\\d{4}-\\d{2}-\\d{2}$")) -> t
            else -> runCatching { t.split(" ").getOrNull(0) ?: this }.getOrElse { this }
        }
    }

    /** Returns the `hh:mm AM/PM` part of a date-time string, or `--:--` when it cannot be found. */
    fun String.extractTimePart(): String {
        val t = trim()
        if (t.matches(Regex("^\\d{2}:\\d{2} [AP]M$"))) return t
        return runCatching {
            val seg = t.split(" ")
            // This needs at least three space-separated tokens, with the time as the second and
            // the marker as the third.
            if (seg.size >= 3) {
                val time = seg[1].split(":")
                if (time.size >= 2) {
                    // Seconds are dropped, so tokens "x", "7:05:09", "PM" give "07:05 PM"; this
                    // return leaves the whole function.
                    return time[0].padStart(2, '0') + ":" + time[1].padStart(2, '0') + " " + seg[2]
                }
            }
            "--:--"
        }.getOrElse { "--:--" }
    }

    fun getCurrentTime(): LocalTime =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).time

    /**
     * All ranges are measured from today's date at the call. Each end is an ISO yyyy-MM-dd string.
     */
    fun currentWeekRange(): Pair<String, String> = run {
        // DayOfWeek ordinals run from Monday as 0 to Sunday as 6, so on a Thursday (ordinal 3) the
        // start is three days back on Monday and the end is the following Sunday.
        val start = today.minus(today.dayOfWeek.ordinal, DateTimeUnit.DAY)
        val end = start.plus(6, DateTimeUnit.DAY)
        start.toString() to end.toString()
    }

    /**
     * Start and end are the same ISO date.
     */
    fun todayRange(): Pair<String, String> = today.toString().let { it to it }

    fun yesterdayRange(): Pair<String, String> = (today.minus(1, DateTimeUnit.DAY)).toString().let { it to it }

    fun lastWeekRange(): Pair<String, String> = run {
        // This steps back to this week's Monday, then seven more days to last week's Monday.
        val start = today.minus(today.dayOfWeek.ordinal, DateTimeUnit.DAY).minus(7, DateTimeUnit.DAY)
        val end = start.plus(6, DateTimeUnit.DAY)
        start.toString() to end.toString()
    }

    fun currentMonthRange(): Pair<String, String> = run {
        // On day 15 the start moves back 14 days to day 1; the end is day 1 of the next month
        // minus one day, the month's last day.
        val start = today.minus(today.day - 1, DateTimeUnit.DAY)
        val end = start.plus(1, DateTimeUnit.MONTH).minus(1, DateTimeUnit.DAY)
        start.toString() to end.toString()
    }

    fun lastMonthRange(): Pair<String, String> = run {
        // Last day of the previous month, then back to its first day
        val end = today.minus(today.day, DateTimeUnit.DAY)
        // On day 15 the end is 15 days back, the previous month's last day; on a 30-day month it
        // then moves back 29 days to day 1.
        val start = end.minus(end.day - 1, DateTimeUnit.DAY)
        start.toString() to end.toString()
    }

    /**
     * The range ends today and starts three calendar months earlier.
     */
    fun last3MonthsRange(): Pair<String, String> = today.minus(3, DateTimeUnit.MONTH).toString() to today.toString()

    fun last6MonthsRange(): Pair<String, String> = today.minus(6, DateTimeUnit.MONTH).toString() to today.toString()

    fun lastYearRange(): Pair<String, String> = today.minus(1, DateTimeUnit.YEAR).toString() to today.toString()

    private fun formatLongDate(date: LocalDate): String {
        // For example, day 5 of month 3 becomes "05 Mar, " followed by the year; the index is
        // capped at 11.
        return "${date.day.toString().padStart(2, '0')} ${MONTH_ABBREVIATIONS[(date.month.number - 1).coerceAtMost(MONTH_ABBREVIATIONS.lastIndex)]}, ${date.year}"

    }

    private fun formatShortDate(date: LocalDate): String {
        return "${date.day.toString().padStart(2, '0')} ${MONTH_ABBREVIATIONS[(date.month.number - 1).coerceAtMost(MONTH_ABBREVIATIONS.lastIndex)]}"
    }

    /**
     * This is today's date as an ISO yyyy-MM-dd string.
     */
    fun getCurrentDate(): String =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()

    /** Formats a [LocalTime] to `hh:mm AM/PM`. */
    fun LocalTime.formatTime(): String {
        // Hour 0 becomes 12 AM, 12:30 becomes "12:30 PM" and 15:07 becomes "03:07 PM".
        var h = hour % 12
        h = if (h == 0) 12 else h
        val m = minute.toString().padStart(2,'0')
        val ampm = if (hour < 12) "AM" else "PM"
        return "${h.toString().padStart(2,'0')}:$m $ampm"
    }

    fun getCurrentTimeFormatted(): String = getCurrentTime().formatTime()

    /** Converts `yyyy-MM-dd hh:mm AM/PM` to `dd MMM, yyyy hh:mm AM/PM`. */
    fun String.normalizeLongDateTime(): String = runCatching {
        // The input needs date, time and marker tokens, and each early return gives back the
        // original string.
        val seg = trim().split(" ")
        if (seg.size < 3) return this
        val date = LocalDate.parse(seg[0])
        val timeParts = seg[1].split(":").takeIf { it.size >= 2 } ?: return this
        // A non-numeric hour or minute counts as 0.
        val h12 = timeParts[0].toIntOrNull() ?: 0
        val m = timeParts[1].toIntOrNull() ?: 0
        val h24 = when {
            // The 12-hour input is converted to 24 hours only so that formatTime can render it
            // again; seconds are dropped.
            seg[2].uppercase() == "PM" && h12 < 12 -> h12 + 12
            seg[2].uppercase() == "AM" && h12 == 12 -> 0
            else -> h12
        }
        "${formatLongDate(date)} ${LocalTime(h24, m).formatTime()}"
    }.getOrDefault(this)

    /** Converts a long date-time string to a short date format: `dd MMM` */
    fun String.toShortDate(): String = runCatching {
        val seg = trim().split(" ")
        if (seg.size < 3) return this
        val date = LocalDate.parse(seg[0])
        // The time token must contain a colon, but only the date is used in the output.
        if (seg[1].split(":").size < 2) return this
        formatShortDate(date)
    }.getOrDefault(this)

    /** Converts date to `dd-MMM-yy` format. */
    fun String.toDashedShortDate(): String = runCatching {
        // Only the first token is parsed as an ISO date; the output uses the last two digits of
        // the year.
        val date = LocalDate.parse(trim().split(" ").getOrNull(0) ?: return this)
        "${date.day.toString().padStart(2,'0')}-" +
                "${MONTH_ABBREVIATIONS[(date.month.number - 1).coerceAtMost(MONTH_ABBREVIATIONS.lastIndex)]}-" +
                date.year.toString().takeLast(2)
    }.getOrDefault(this)

    /**
     * Parses a `yyyy-MM-dd` string into a [LocalDate].
     * If format fails, tries `dd MMM, yyyy`.
     */
    fun String.parseDate(): LocalDate =
        runCatching { LocalDate.parse(this, isoDateOnlyFormat) }
            .getOrElse { LocalDate.parse(this, englishDateFormat) }

    /** Converts a 12-hour clock hour with its AM/PM marker to a 24-hour hour. */
    private fun convertTo24Hour(h12: Int, amPm: String): Int = when {
        // 12 AM becomes 0, 7 PM becomes 19, and 12 PM or any AM hour from 1 to 11 is kept.
        amPm.equals("AM", true) && h12 == 12 -> 0
        amPm.equals("PM", true) && h12 < 12 -> h12 + 12
        else -> h12
    }
}
