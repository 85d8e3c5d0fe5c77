/*
 * Repeat periods for reminder alarms; NO_REPEAT ends the rescheduling.
 */
package hu.calreno.dkp.util.alarm

enum class AlarmRepeat {
    DAILY,
    WEEKLY,
    MONTHLY,
    EVERY_3_MONTH,
    EVERY_6_MONTHS,
    ANNUALLY,
    NO_REPEAT
}
