/*
 * Gathers the app's date helpers as default interface methods that implementers inherit:
 * relative-day checks, Date-to-String formatters, matching String-to-Date parsers and a few
 * Calendar utilities. Each pattern formatter and parser builds a new SimpleDateFormat with the
 * locale from getDefaultLocale. The hour-minute variants pick "HH:mm" or "hh:mm a" from the
 * device's 24-hour setting through getHourMinuteFormat. Each parser reuses the pattern of the
 * formatter with the same name, so text written by one reads back with the other under the same
 * language and clock setting.
 */
package hu.calreno.dkp.util

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import hu.belnenia.cvframeworklibrary.utility.LanguageHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

interface IDateHelper {
    /**
     * Only the argument d is tested against today in the device time zone; the receiver is not
     * read.
     */
    fun Date.isToday(d: Date) = DateUtils.isToday(d.time)

    /**
     * Moves d forward one day and tests whether that lands on today, for example 23:00 yesterday
     * plus 24 hours is 23:00 today, which gives true.
     */
    fun Date.isYesterday(d: Date) = DateUtils.isToday(d.time + DateUtils.DAY_IN_MILLIS)

    /**
     * This is a rolling window back from the current moment, not the calendar week, and future
     * instants also pass.
     */
    fun Date.isThisWeek() = this.time > Date().time - DateUtils.WEEK_IN_MILLIS

    /**
     * Uses the same rolling comparison with DateUtils.YEAR_IN_MILLIS, not the calendar year.
     */
    fun Date.isThisYear() = this.time > Date().time - DateUtils.YEAR_IN_MILLIS

    /**
     * Adds two days, so this is true only for the single calendar day before yesterday and false
     * for any earlier day.
     */
    fun Date.isBeforeYesterday() =
        DateUtils.isToday(this.time + DateUtils.DAY_IN_MILLIS + DateUtils.DAY_IN_MILLIS)

    /**
     * Date -> String
     */
    fun Date.formatHourMinute(context: Context): String = SimpleDateFormat(
        getHourMinuteFormat(context),
        getDefaultLocale()
    ).format(this)

    /**
     * The date part is fixed and the time part follows the clock setting, such as "14:30" or
     * "02:30 PM".
     */
    fun Date.formatYearMonthDateHourMinute(context: Context): String = SimpleDateFormat(
        "yyyy.MM.dd ${getHourMinuteFormat(context)}",
        getDefaultLocale()
    ).format(this)

    fun Date.formatYearMonthDate(): String = SimpleDateFormat(
        "yyyy.MM.dd",
        getDefaultLocale()
    ).format(this)

    fun Date.formatMonthDate(): String = SimpleDateFormat(
        "MM.dd",
        getDefaultLocale()
    ).format(this)

    fun Date.formatYearMonthDateDayName(): String = SimpleDateFormat(
        "yyyy.MM.dd EEEE",
        getDefaultLocale()
    ).format(this)

    /**
     * MMMM writes the full month name in the app language, so the matching parser accepts only
     * names in that same language.
     */
    fun Date.formatYearMonthName(): String = SimpleDateFormat(
        "yyyy. MMMM",
        getDefaultLocale()
    ).format(this)

    fun Date.formatYearMonthDateTHourMinuteSec(): String = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss",
        getDefaultLocale()
    ).format(this)

    /**
     * String -> Date
     */
    fun String.formatHourMinute(context: Context): Date = SimpleDateFormat(
        getHourMinuteFormat(context),
        getDefaultLocale()
    ).parse(this)!!

    /**
     * The device clock setting must match the one in effect when the text was written; with "hh:mm
     * a", text that has no AM/PM marker throws ParseException.
     */
    fun String.formatYearMonthDateHourMinute(context: Context): Date = SimpleDateFormat(
        "yyyy.MM.dd ${getHourMinuteFormat(context)}",
        getDefaultLocale()
    ).parse(this)!!

    fun String.formatYearMonthDate(): Date = SimpleDateFormat(
        "yyyy.MM.dd",
        getDefaultLocale()
    ).parse(this)!!

    @Throws(ParseException::class)
    fun String.formatYearMonthName(): Date = SimpleDateFormat(
        "yyyy. MMMM",
        getDefaultLocale()
    ).parse(this)!!

    @Throws(ParseException::class)
    fun String.formatYearMonthDateTHourMinuteSec(): Date = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss",
        getDefaultLocale()
    ).parse(this)!!

    /**
     * Keeps the current time of day and moves to the next weekday; holidays are not considered.
     */
    fun getNextWorkingDay(): Date {
        val calendar = Calendar.getInstance()
        // Calendar is lenient by default, so a day past the last day of the year rolls into
        // January.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)

        // Saturday is moved to Monday; for example, on Friday tomorrow is Saturday, +2 gives
        // Monday, and the Sunday check below then does nothing.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 2)
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1)
        }

        return calendar.time
    }

    /**
     * Ignores the time of day and compares the day of year and the year in the default time zone.
     */
    fun isSameDay(date1: Date, date2: Date): Boolean {
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = date1
        cal2.time = date2
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2.get(
            Calendar.YEAR
        )
    }

    /**
     * Builds the locale from a language code alone, with no country.
     */
    private fun getDefaultLocale(): Locale = Locale(LanguageHelper.getActualLanguage())

    private fun getHourMinuteFormat(context: Context)= if (is24HourFormat(context)) "HH:mm" else "hh:mm a"

    fun is24HourFormat(context: Context) = DateFormat.is24HourFormat(context)

    /**
     * HOUR_OF_DAY runs 0 to 23 and HOUR runs 0 to 11, matching the pattern that
     * getHourMinuteFormat picks.
     */
    fun getCalendarHourKey(context: Context) = if(is24HourFormat(context)) Calendar.HOUR_OF_DAY else Calendar.HOUR

    fun getUtcServerDateFormat(dateTimeLong: Long): String {
        val utcDateFormat = SimpleDateFormat("yyyy.MM.dd. HH:mm:ss.SSS", getDefaultLocale())
        // Without this zone the epoch millis would be written in device-local time.
        utcDateFormat.timeZone = TimeZone.getTimeZone("GMT")

        return utcDateFormat.format(dateTimeLong)
    }

    companion object {
        /**
         * The locale is read once, when the class loads, so later language changes do not affect
         * it; Z writes an offset such as +0100.
         */
        var measurementDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale(LanguageHelper.getActualLanguage()))

        /**
         * No locale is given, so it uses the JVM default locale and time zone, and the pattern has
         * no offset.
         */
        val legacyDatabaseAccuChekTimeFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        /**
         * Always writes 24-hour time, whatever the device clock setting.
         */
        fun formatYearMonthDateHourMinuteForLog(date: Date): String = SimpleDateFormat(
            "yyyy.MM.dd HH:mm",
            Locale(LanguageHelper.getActualLanguage())
        ).format(date)

    }
}
