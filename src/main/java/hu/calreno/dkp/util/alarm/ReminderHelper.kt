/*
 * Schedules, and cancels, exact one-shot alarms for pill, insulin, prescription and examination
 * reminders. Each reminder kind chooses dates and repeat modes from its model and the localized
 * option strings, then calls setAlarm. setAlarm and cancelAlarm both build their PendingIntent
 * through createPendingIntent, which gives each ReminderCategory its own request code and intent
 * category, so a cancel matches the alarm that was set. Setting an alarm also turns on
 * BootReceiver, and cancelling one turns it off again.
 */
package hu.calreno.dkp.util.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.calreno.dkp.R
import hu.calreno.dkp.model.ExaminationReminderModel
import hu.calreno.dkp.model.InsulinReminderModel
import hu.calreno.dkp.model.PillReminderModel
import hu.calreno.dkp.model.RecipeReminderModel
import hu.calreno.dkp.util.IDateHelper
import java.util.Calendar
import java.util.Date

/**
 * All behaviour sits in the companion object, so callers use the functions without an instance.
 */
class ReminderHelper : IDateHelper {
    companion object {
        /**
         * Extra keys read back from the broadcast Intent. The repeat mode travels under a fourth
         * key, the AlarmRepeat class name.
         */
        const val ALARM_DATE = "ALARM_DATE"
        const val ALARM_TITLE = "ALARM_TITLE"
        const val ALARM_MESSAGE = "ALARM_MESSAGE"

        /**
         * Request codes for PendingIntent.getBroadcast, one per ReminderCategory. Each value must
         * stay distinct, or two categories would overwrite each other's alarm.
         */
        private val REMINDER_PILL_FIRST_ALARM_ID = 1108
        private val REMINDER_PILL_SECOND_ALARM_ID = 1109
        private val REMINDER_PILL_THIRD_ALARM_ID = 1110
        private val REMINDER_PILL_FORTH_ALARM_ID = 1111
        private val REMINDER_RECIPE_ALARM_ID = 1112
        private val REMINDER_EXAMINATION_FIRST_ALARM_ID = 1113
        private val REMINDER_EXAMINATION_SECOND_ALARM_ID = 1114

        private val REMINDER_INSULIN_FIRST_ALARM_ID = 1115
        private val REMINDER_INSULIN_SECOND_ALARM_ID = 1116
        private val REMINDER_INSULIN_THIRD_ALARM_ID = 1117
        private val REMINDER_INSULIN_FORTH_ALARM_ID = 1118

        /**
         * The frequency is matched against localized strings, so it must hold the same text as
         * those resources. Weekly and no-repeat use only the first time, in the FIRST slot. Any
         * other value schedules up to four daily alarms.
         */
        fun configureInsulinAlarm(reminder: InsulinReminderModel, context: Context) {
            when (reminder.frequency) {
                // first() throws NoSuchElementException when remindTimes is empty.
                context.getString(R.string.reminder_once_a_week) ->
                    setAlarm(context, reminder.remindTimes!!.first(), ReminderCategory.INSULIN_FIRST, AlarmRepeat.WEEKLY, reminder.message!!)
                context.getString(R.string.reminder_do_not_repeat) ->
                    setAlarm(context, reminder.remindTimes!!.first(), ReminderCategory.INSULIN_FIRST, AlarmRepeat.NO_REPEAT, reminder.message!!)
                else -> {
                    // With fewer than four times, the index past the end throws and the remaining
                    // slots are skipped. For example, two times set FIRST and SECOND, and THIRD
                    // and FORTH are left as they were.
                    try {
                        setAlarm(context, reminder.remindTimes!![0], ReminderCategory.INSULIN_FIRST, AlarmRepeat.DAILY, reminder.message!!)
                        setAlarm(context, reminder.remindTimes!![1], ReminderCategory.INSULIN_SECOND, AlarmRepeat.DAILY, reminder.message!!)
                        setAlarm(context, reminder.remindTimes!![2], ReminderCategory.INSULIN_THIRD, AlarmRepeat.DAILY, reminder.message!!)
                        setAlarm(context, reminder.remindTimes!![3], ReminderCategory.INSULIN_FORTH, AlarmRepeat.DAILY, reminder.message!!)
                    } catch (ignored: IndexOutOfBoundsException) {
                    }

                }
            }
        }

        /**
         * Cancels all four insulin slots, whether or not each one was ever set.
         */
        fun cancelInsulinAlarm(context: Context) {
            try {
                cancelAlarm(context, ReminderCategory.INSULIN_FIRST)
                cancelAlarm(context, ReminderCategory.INSULIN_SECOND)
                cancelAlarm(context, ReminderCategory.INSULIN_THIRD)
                cancelAlarm(context, ReminderCategory.INSULIN_FORTH)
            } catch (ignored: IndexOutOfBoundsException) {
            }

        }

        /**
         * Works like configureInsulinAlarm, but on the four PILL slots.
         */
        fun configurePillAlarm(reminder: PillReminderModel, context: Context) {
            when (reminder.frequency) {
                context.getString(R.string.reminder_once_a_week) ->
                    setAlarm(context, reminder.remindTimes!!.first(), ReminderCategory.PILL_FIRST, AlarmRepeat.WEEKLY, reminder.message!!)
                context.getString(R.string.reminder_do_not_repeat) ->
                    setAlarm(context, reminder.remindTimes!!.first(), ReminderCategory.PILL_FIRST, AlarmRepeat.NO_REPEAT, reminder.message!!)
                else -> {
                    try {
                        setAlarm(context, reminder.remindTimes!![0], ReminderCategory.PILL_FIRST, AlarmRepeat.DAILY, reminder.message!!)
                        setAlarm(context, reminder.remindTimes!![1], ReminderCategory.PILL_SECOND, AlarmRepeat.DAILY, reminder.message!!)
                        setAlarm(context, reminder.remindTimes!![2], ReminderCategory.PILL_THIRD, AlarmRepeat.DAILY, reminder.message!!)
                        setAlarm(context, reminder.remindTimes!![3], ReminderCategory.PILL_FORTH, AlarmRepeat.DAILY, reminder.message!!)
                    } catch (ignored: IndexOutOfBoundsException) {
                    }

                }
            }
        }

        /**
         * Cancels all four pill slots.
         */
        fun cancelPillAlarm(context: Context) {
            try {
                cancelAlarm(context, ReminderCategory.PILL_FIRST)
                cancelAlarm(context, ReminderCategory.PILL_SECOND)
                cancelAlarm(context, ReminderCategory.PILL_THIRD)
                cancelAlarm(context, ReminderCategory.PILL_FORTH)
            } catch (ignored: IndexOutOfBoundsException) {
            }

        }

        fun configureRecipeAlarm(reminder: RecipeReminderModel, context: Context) {
            // A var, because it is set to NO_REPEAT further down when one period before remindTime
            // has already passed.
            var remindBefore: AlarmRepeat
            // Maps the chosen option string to a repeat period. Unmatched text, including null,
            // gives NO_REPEAT.
            remindBefore = if (reminder.remindBefore == context.getString(R.string.reminder_daily)) {
                AlarmRepeat.DAILY
            } else if (reminder.remindBefore == context.getString(R.string.reminder_once_a_week)) {
                AlarmRepeat.WEEKLY
            } else if (reminder.remindBefore == context.getString(R.string.reminder_once_a_month)) {
                AlarmRepeat.MONTHLY
            } else if (reminder.remindBefore == context.getString(R.string.reminder_every_three_months)) {
                AlarmRepeat.EVERY_3_MONTH
            } else if (reminder.remindBefore == context.getString(R.string.reminder_every_six_months)) {
                AlarmRepeat.EVERY_6_MONTHS
            } else if (reminder.remindBefore == context.getString(R.string.reminder_every_year)) {
                AlarmRepeat.ANNUALLY
            } else {
                AlarmRepeat.NO_REPEAT
            }

            // startDate is remindTime minus one period. It is used only to decide the repeat mode.
            // The alarm itself is always set at remindTime.
            val startDate = Calendar.getInstance()
            startDate.time = reminder.remindTime!!
            when (remindBefore) {
                // Relies on Calendar's default lenient mode. On 1 January, DAY_OF_YEAR 0 rolls
                // back to 31 December of the year before.
                AlarmRepeat.DAILY -> startDate.set(Calendar.DAY_OF_YEAR, startDate.get(Calendar.DAY_OF_YEAR) - 1)
                AlarmRepeat.WEEKLY -> startDate.add(Calendar.WEEK_OF_YEAR, -1)
                AlarmRepeat.MONTHLY -> startDate.add(Calendar.MONTH, -1)
                AlarmRepeat.EVERY_3_MONTH -> startDate.add(Calendar.MONTH, -3)
                AlarmRepeat.EVERY_6_MONTHS -> startDate.add(Calendar.MONTH, -6)
                AlarmRepeat.ANNUALLY -> startDate.add(Calendar.YEAR, -1)
                else -> {
                    setAlarm(context, reminder.remindTime!!, ReminderCategory.RECIPE, AlarmRepeat.NO_REPEAT, reminder.message!!, reminder.title)
                    return
                }
            }

            // Both sides are cut to the minute, as in setAlarm, so seconds do not change the
            // comparison.
            val now = Calendar.getInstance()
            now.set(Calendar.SECOND, 0)
            now.set(Calendar.MILLISECOND, 0)
            startDate.set(Calendar.SECOND, 0)
            startDate.set(Calendar.MILLISECOND, 0)

            // Example: remindTime is 10 March 09:00 and the option is weekly, so startDate is 3
            // March 09:00. If it is now 5 March, startDate is earlier, so the alarm fires once
            // without repeating.
            if (startDate < now) {
                remindBefore = AlarmRepeat.NO_REPEAT
            }

            setAlarm(context, reminder.remindTime!!, ReminderCategory.RECIPE, remindBefore, reminder.message!!, reminder.title)
        }

        fun cancelRecipeAlarm(context: Context) {
            cancelAlarm(context, ReminderCategory.RECIPE)
        }

        /**
         * The alarm at the event itself is always set first. A second alarm, daysBefore days
         * earlier, is added unless the "remind at event" option is chosen.
         */
        fun setExaminationAlarm(reminder: ExaminationReminderModel, context: Context) {
            setAlarm(context, reminder.remindTime!!, ReminderCategory.EXAMINATION_FIRST, AlarmRepeat.NO_REPEAT, reminder.message!!)
            if (reminder.remindBefore != context.getString(R.string.remind_at_event)) {
                val startDate = Calendar.getInstance()
                startDate.time = reminder.remindTime!!

                val reminderDate = Calendar.getInstance()
                reminderDate.time = reminder.remindTime!!

                // The leading number is parsed, so remindBefore must begin with the day count; for
                // example "14 ..." gives 14. A non-digit first character throws
                // NumberFormatException.
                val daysBefore = reminder.remindBefore!!.takeWhile { it.isDigit() }.toInt()

                // Example: an event on day-of-year 20 with 14 days before gives day 6. A negative
                // result rolls back into the year before.
                startDate.set(Calendar.DAY_OF_YEAR, reminderDate.get(Calendar.DAY_OF_YEAR) - daysBefore)

                val now = Calendar.getInstance()
                now.set(Calendar.SECOND, 0)
                now.set(Calendar.MILLISECOND, 0)
                startDate.set(Calendar.SECOND, 0)
                startDate.set(Calendar.MILLISECOND, 0)

                // A pre-alarm that falls before the current minute is skipped. The event alarm set
                // above stays.
                if (startDate < now) {
                    return
                }
                // The message comes from a resource in which the placeholder "[0]" is replaced by
                // the day count.
                setAlarm(context, startDate.time, ReminderCategory.EXAMINATION_SECOND, AlarmRepeat.NO_REPEAT, context.getString(R.string.reminder_examination_before_remind).replace("[0]", daysBefore.toString()))
            }
        }

        fun cancelExaminationAlarm(context: Context) {
            cancelAlarm(context, ReminderCategory.EXAMINATION_FIRST)
            cancelAlarm(context, ReminderCategory.EXAMINATION_SECOND)
        }

        /**
         * Seconds and milliseconds are zeroed, so the alarm fires at the start of the minute. The
         * repeat mode is only passed along as an extra. AlarmManager gets a single exact trigger
         * in either branch.
         */
        fun setAlarm(context: Context, date: Date, reminderCategory: ReminderCategory, repeat: AlarmRepeat, message: String, title: String? = null) {
            val startDate = Calendar.getInstance()
            startDate.time = date
            startDate.set(Calendar.SECOND, 0)
            startDate.set(Calendar.MILLISECOND, 0)

            val pendingIntent = createPendingIntent(context, reminderCategory, repeat, startDate.time, title, message)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From API 23, setExactAndAllowWhileIdle also fires while the device is in Doze.
            // RTC_WAKEUP uses wall-clock time and wakes the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startDate.timeInMillis, pendingIntent)
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, startDate.timeInMillis, pendingIntent)
            }
            // Keeps BootReceiver enabled while any alarm has been set.
            configureBootReceiver(context, true)

            CvLogger.log("Alarm set for: " + IDateHelper.formatYearMonthDateHourMinuteForLog(startDate.time) + ", repeat: " + repeat + ", category: " + reminderCategory)
        }

        /**
         * Intent extras are ignored when PendingIntents are matched, so null extras still find the
         * alarm through its request code and category. The NO_REPEAT value here has no effect on
         * the match.
         */
        private fun cancelAlarm(context: Context, reminderCategory: ReminderCategory) {
            val pendingIntent = createPendingIntent(context, reminderCategory, AlarmRepeat.NO_REPEAT, null, null, null)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            // Runs on every cancel, whichever category is being cancelled.
            configureBootReceiver(context, false)
            CvLogger.log("Alarm cancelled: category: " + reminderCategory)
        }

        private fun createPendingIntent(context: Context, reminderCategory: ReminderCategory, repeat: AlarmRepeat, alarmDate: Date?, alarmTitle: String?, alarmMessage: String?): PendingIntent {
            // The category is part of Intent equality, which keeps categories apart in addition to
            // the request code.
            val intent = Intent(context, AlarmReceiver::class.java)
                    .addCategory(reminderCategory.name)
                    .putExtra(ALARM_DATE, alarmDate)
                    .putExtra(ALARM_TITLE, alarmTitle)
                    .putExtra(ALARM_MESSAGE, alarmMessage)
                    .putExtra(AlarmRepeat::class.java.name, repeat.name)
            // Used as an expression, this when must cover every ReminderCategory value, so adding
            // a category without an ID here will not compile.
            val alarmId = when (reminderCategory) {
                ReminderCategory.PILL_FIRST -> REMINDER_PILL_FIRST_ALARM_ID
                ReminderCategory.PILL_SECOND -> REMINDER_PILL_SECOND_ALARM_ID
                ReminderCategory.PILL_THIRD -> REMINDER_PILL_THIRD_ALARM_ID
                ReminderCategory.PILL_FORTH -> REMINDER_PILL_FORTH_ALARM_ID
                ReminderCategory.RECIPE -> REMINDER_RECIPE_ALARM_ID
                ReminderCategory.EXAMINATION_FIRST -> REMINDER_EXAMINATION_FIRST_ALARM_ID
                ReminderCategory.EXAMINATION_SECOND -> REMINDER_EXAMINATION_SECOND_ALARM_ID
                ReminderCategory.INSULIN_FIRST -> REMINDER_INSULIN_FIRST_ALARM_ID
                ReminderCategory.INSULIN_SECOND -> REMINDER_INSULIN_SECOND_ALARM_ID
                ReminderCategory.INSULIN_THIRD -> REMINDER_INSULIN_THIRD_ALARM_ID
                ReminderCategory.INSULIN_FORTH -> REMINDER_INSULIN_FORTH_ALARM_ID
            }

            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so
            // setting a category again overwrites its date, message and repeat mode.
            return PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * The setting is written only when it is the opposite of the requested one. A component
         * still in its manifest default state is matched by neither branch and is left as it is.
         * DONT_KILL_APP keeps the app process running while the component state changes.
         */
        private fun configureBootReceiver(context: Context, enable: Boolean) {
            if (enable && context.packageManager.getComponentEnabledSetting(ComponentName(context, BootReceiver::class.java)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                // Enable BootReceiver
                context.packageManager.setComponentEnabledSetting(ComponentName(context, BootReceiver::class.java), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP)
            } else if (!enable && context.packageManager.getComponentEnabledSetting(ComponentName(context, BootReceiver::class.java)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                // Disable BootReceiver
                context.packageManager.setComponentEnabledSetting(ComponentName(context, BootReceiver::class.java), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
            }
        }
    }
}
