/*
 * Converts between Date and text in three compact patterns and an ISO form with milliseconds and a
 * zone offset. Every call builds its own SimpleDateFormat, defaulting to US locale. ISO output
 * gets a colon inserted in its offset, and ISO parsing retries without that colon, so formatted
 * strings parse back.
 */
package cyvidor

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val DATE_FORMAT_DAY = "yyyyMMdd"
private const val DATE_TIME_FORMAT = "yyyyMMddHHmmss"
private const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
private const val HOUR_FORMAT = "yyyy-MM-dd-HH"

// Turns a "+hh:mm" zone offset into "+hhmm" so that SimpleDateFormat can parse it
private val TIMEZONE_STRIP_REGEX by lazy { Regex("""((?:T\d\d:\d\d:\d\d.\d+[-+Z])\d\d):(\d\d)$""") }
// Turns a "+hhmm" zone offset into "+hh:mm"
private val TIMEZONE_COLON_REGEX by lazy { Regex("""([-+]\d\d)(\d\d)$""") }

private val LOCK = Any()

/**
 * Chooses the pattern by trimmed length: 8 characters use the day pattern, 14 the date-time
 * pattern. Any other length throws IllegalArgumentException rather than ParseException.
 */
@Throws(ParseException::class)
fun String.parseDate(locale: Locale = Locale.US): Date {
    return when (trim().length) {
        DATE_FORMAT_DAY.length -> SimpleDateFormat(DATE_FORMAT_DAY, locale).parse(this)
        DATE_TIME_FORMAT.length -> SimpleDateFormat(DATE_TIME_FORMAT, locale).parse(this)
        else -> throw IllegalArgumentException("Invalid stringDate argument")
    }
}

/**
 * Parses as given first; if that throws, retries with the offset colon removed, so "+08:00" is
 * read as "+0800". A second failure propagates. LOCK serializes all calls.
 */
@Throws(ParseException::class)
fun String.parseIsoTimestamp(locale: Locale = Locale.US): Date? = synchronized(LOCK) {
    val formatter = SimpleDateFormat(ISO_FORMAT, locale)
    runCatching { formatter.parse(this) }
        .getOrElse { formatter.parse(replace(TIMEZONE_STRIP_REGEX, "$1$2")) }
}

/**
 * Rewrites only a trailing offset: "+0800" becomes "+08:00".
 */
fun String.addTimezoneColon() = replace(TIMEZONE_COLON_REGEX, "$1:$2")

/**
 * A null zone leaves the formatter on the JVM default zone.
 */
private fun applyTimeZone(formatter: SimpleDateFormat, timeZone: TimeZone?) {
    timeZone?.let {
        formatter.timeZone = it
    }
}

fun Date.formatFullDate(formatTimeZone: TimeZone? = null, locale: Locale = Locale.US): String {
    val formatter = SimpleDateFormat(DATE_TIME_FORMAT, locale)
    applyTimeZone(formatter, formatTimeZone)
    return formatter.format(this)
}

fun Date.formatHour(formatTimeZone: TimeZone? = null, locale: Locale = Locale.US): String {
    val formatter = SimpleDateFormat(HOUR_FORMAT, locale)
    applyTimeZone(formatter, formatTimeZone)
    return formatter.format(this)
}

fun Date.formatIsoTimestamp(formatTimeZone: TimeZone? = null, locale: Locale = Locale.US): String {
    val formatter = SimpleDateFormat(ISO_FORMAT, locale)
    applyTimeZone(formatter, formatTimeZone)
    return formatter.format(this).addTimezoneColon()
}

/**
 * Epoch milliseconds of the parsed ISO timestamp; parse failures propagate.
 */
@Throws(ParseException::class)
fun String.parseToMillis(): Long? {
    return parseIsoTimestamp()?.time
}

/**
 * Uses the default zone and US locale.
 */
fun formatMillis(timeMillis: Long): String {
    return Date(timeMillis).formatIsoTimestamp()
}

fun formatNow() = Date().formatIsoTimestamp()
