/*
 * Handles a scheduled reminder broadcast: it finds the reminder kind from the intent's categories,
 * shows a notification if the alarm time has not passed (to the minute), and for repeating alarms
 * schedules the next one through ReminderHelper. Each broadcast goes through onReceive once. The
 * intent needs a ReminderCategory name as a category and a Date under "ALARM_DATE", or nothing is
 * shown. The same category, title and message are passed to the next alarm, so each firing sets up
 * the one after it.
 */
package hu.calreno.dkp.util.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.greenrobot.event.EventBus
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.calreno.dkp.enums.PushType
import hu.calreno.dkp.push.DkpFirebaseMessagingService
import hu.calreno.dkp.util.IDateHelper
import java.util.Calendar
import java.util.Date
import org.koin.core.KoinComponent
import org.koin.core.inject

class AlarmReceiver: BroadcastReceiver(), KoinComponent, IDateHelper {

    private val eventBus: EventBus by inject()

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            CvLogger.log("Alarm failed: Intent null")
            return
        }
        val category: ReminderCategory
        val pushType: PushType

        // The first matching branch wins, so the branch order decides the result if an intent has
        // several reminder categories. An intent with no known category returns without logging.
        when {
            intent.categories?.contains(ReminderCategory.PILL_FIRST.name) == true -> { category = ReminderCategory.PILL_FIRST; pushType = PushType.REMINDER_PILL }
            intent.categories?.contains(ReminderCategory.PILL_SECOND.name) == true -> { category = ReminderCategory.PILL_SECOND; pushType = PushType.REMINDER_PILL }
            intent.categories?.contains(ReminderCategory.PILL_THIRD.name) == true -> { category = ReminderCategory.PILL_THIRD; pushType = PushType.REMINDER_PILL }
            intent.categories?.contains(ReminderCategory.PILL_FORTH.name) == true -> { category = ReminderCategory.PILL_FORTH; pushType = PushType.REMINDER_PILL }
            intent.categories?.contains(ReminderCategory.RECIPE.name) == true -> { category = ReminderCategory.RECIPE; pushType = PushType.REMINDER_RECIPE }
            intent.categories?.contains(ReminderCategory.EXAMINATION_FIRST.name) == true -> { category = ReminderCategory.EXAMINATION_FIRST; pushType = PushType.REMINDER_EXAMINATION }
            intent.categories?.contains(ReminderCategory.EXAMINATION_SECOND.name) == true -> { category = ReminderCategory.EXAMINATION_SECOND; pushType = PushType.REMINDER_EXAMINATION }
            intent.categories?.contains(ReminderCategory.INSULIN_FIRST.name) == true -> { category = ReminderCategory.INSULIN_FIRST; pushType = PushType.REMINDER_INSULIN }
            intent.categories?.contains(ReminderCategory.INSULIN_SECOND.name) == true -> { category = ReminderCategory.INSULIN_SECOND; pushType = PushType.REMINDER_INSULIN }
            intent.categories?.contains(ReminderCategory.INSULIN_THIRD.name) == true -> { category = ReminderCategory.INSULIN_THIRD; pushType = PushType.REMINDER_INSULIN }
            intent.categories?.contains(ReminderCategory.INSULIN_FORTH.name) == true -> { category = ReminderCategory.INSULIN_FORTH; pushType = PushType.REMINDER_INSULIN }
            else -> return
        }

        if (intent.hasExtra("ALARM_DATE")) {
            // Get alarm datetime
            val alarmDate: Date = intent.getSerializableExtra("ALARM_DATE")!! as Date

            // Create push detail
            val pushDetail = DkpFirebaseMessagingService.PushDetail()
            pushDetail.data = category.name
            pushDetail.pushType = pushType
            pushDetail.title = intent.getStringExtra("ALARM_TITLE")
            pushDetail.message = intent.getStringExtra("ALARM_MESSAGE")

            // Create alarm Calendar
            val calAlarm = Calendar.getInstance()
            calAlarm.time = alarmDate

            // Create Calendar now
            val calNow = Calendar.getInstance()
            // Now is cut to the whole minute, so an alarm for 10:30:00 that fires at 10:30:12
            // compares equal and is still shown.
            calNow[Calendar.SECOND] = 0 // removes seconds
            calNow[Calendar.MILLISECOND] = 0 // removes milliseconds

            // A late alarm, for example one for 10:29 that is handled at 10:31, is not shown, but
            // it is still rescheduled below because the repeat check is outside this if.
            if (calAlarm >= calNow) {
                DkpFirebaseMessagingService.createNotificationAndNotify(context, pushDetail, DkpFirebaseMessagingService.createNotificationId(), eventBus)
            }

            if (intent.hasExtra(AlarmRepeat::class.java.name)) {
                // The extra must hold an AlarmRepeat constant name. A missing string or an unknown
                // name throws instead of skipping the repeat.
                val repeat = AlarmRepeat.valueOf(intent.getStringExtra(AlarmRepeat::class.java.name)!!)

                // Create next alarm Calendar
                val calNext = Calendar.getInstance()
                calNext.time = alarmDate

                when (repeat) {
                    // On a lenient Calendar, which is the default, setting day 366 in a 365-day
                    // year rolls over to January 1 of the next year when the time is read.
                    AlarmRepeat.DAILY -> calNext[Calendar.DAY_OF_YEAR] =
                        calNext[Calendar.DAY_OF_YEAR] + 1
                    // add rolls the larger fields: a late-December week 1 moves on into January, and
                    // January 31 plus one month becomes the last day of February.
                    AlarmRepeat.WEEKLY -> calNext.add(Calendar.WEEK_OF_YEAR, 1)
                    // Adding a month to January 31 gives the last day of February, and the next
                    // month then starts from that earlier day.
                    AlarmRepeat.MONTHLY -> calNext.add(Calendar.MONTH, 1)
                    AlarmRepeat.EVERY_3_MONTH -> calNext.add(Calendar.MONTH, 3)
                    AlarmRepeat.EVERY_6_MONTHS -> calNext.add(Calendar.MONTH, 6)
                    AlarmRepeat.ANNUALLY -> calNext.add(Calendar.YEAR, 1)
                    else -> return
                }

                // This needs the "ALARM_MESSAGE" extra to be present, because a null message
                // throws here.
                ReminderHelper.setAlarm(context, calNext.time, category, repeat, pushDetail.message!!, pushDetail.title)
                CvLogger.log("Alarm set again for: ${IDateHelper.formatYearMonthDateHourMinuteForLog(calNext.time)}, repeat: $repeat, category: $category")
            }
        }
    }
}
