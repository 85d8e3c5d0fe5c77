/*
 * Loads the pill reminder saved as JSON under "REMINDER_PILL" and passes it, with the frequency
 * choices, to the screen. On save it checks the input, builds the reminder times, stores the model
 * and then sets or cancels the pill alarm. Weekly and non-repeating reminders take one full date
 * and time from the first input. Daily frequencies take one time of day per input, placed on the
 * current date. The menu presenter gets a snackbar message before the screen closes.
 */
package hu.calreno.dkp.presentation.reminder.pill

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.model.PillReminderModel
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.util.AnalyticsHelper
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.alarm.ReminderHelper
import org.koin.core.inject
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class PillReminderPresenter : BasePresenter(), IPillReminderPresenter, IDateHelper {

    private val menuPresenter by inject<IMenuPresenter>()
    /**
     * saveClicked compares frequencies against these same localized strings, and the first entry
     * is the placeholder it rejects.
     */
    private val frequencyItems by lazy {
        arrayListOf(
            context.getString(R.string.please_choose),
            context.getString(R.string.reminder_do_not_repeat),
            context.getString(R.string.reminder_once_a_day),
            context.getString(R.string.reminder_twice_a_day),
            context.getString(R.string.reminder_three_times_a_day),
            context.getString(R.string.reminder_four_times_a_day),
            context.getString(R.string.reminder_once_a_week)
        )
    }

    override fun configureScreen() {
        super.configureScreen()
        // Null when nothing has been saved yet, in which case the screen receives null instead of
        // a model.
        val json = preferences.getString("REMINDER_PILL")
        (screen as? IPillReminderActivity)?.showData(
            frequencyItems,
            if (json != null) jsonHelper.convertJSONToObject(json, PillReminderModel::class.java) else null
        )
    }

    override fun saveClicked(
        isActive: Boolean,
        frequency: String,
        showedInputTexts: ArrayList<String>
    ) {
        if (frequency == context.getString(R.string.please_choose)) {
            screen?.showOkDialog(context.getString(R.string.error_frequency_required))
            return
        }
        val reminder = PillReminderModel().apply {
            this.frequency = frequency
            this.isActive = isActive
            message = context.getString(R.string.reminder_pill_push_message)
        }
        val remindTimes = ArrayList<Date>()
        if (frequency == context.getString(R.string.reminder_once_a_week) || frequency == context.getString(
                R.string.reminder_do_not_repeat
            )
        ) {
            // Only the first input is read, and first() throws if the list is empty.
            val remindTime = showedInputTexts.first()
            val date = remindTime.formatYearMonthDateHourMinute(context)
            remindTimes.add(date)
        } else {
            for (inputText in showedInputTexts) {
                // For example, an input parsed as 8:30 yields today's date at 08:30:00.000, even
                // if that time has already passed today.
                val calendar = Calendar.getInstance()
                val timeCalendar = Calendar.getInstance()
                timeCalendar.time = inputText.formatHourMinute(context)
                calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY))
                calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE))
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                remindTimes.add(calendar.time)
            }
        }
        reminder.remindTimes = remindTimes

        var shouldClose = true
        // Only active reminders with a date are checked against the current time, so past daily
        // times and inactive reminders are still saved.
        if ((frequency == context.getString(R.string.reminder_once_a_week) || frequency == context.getString(
                R.string.reminder_do_not_repeat
            )) && isActive && reminder.remindTimes!!.first() < Date()
        ) {
            screen?.showOkDialog(context.getString(R.string.error_remind_time_past))
            shouldClose = false
        }

        if (shouldClose) {
            // only send analytics and set alarm if successfully set reminder
            val json = jsonHelper.convertObjectToJSON(reminder)!!
            // The reminder is stored before the alarm is changed, and it replaces any earlier pill
            // reminder.
            preferences.saveString("REMINDER_PILL", json)
            if (isActive) {
                ReminderHelper.configurePillAlarm(reminder, context)
            } else {
                ReminderHelper.cancelPillAlarm(context)
            }

            AnalyticsHelper.trackEvent(
                "reminder_medication_set",
                if(isActive) AnalyticsEventAction.ACTIVATE else AnalyticsEventAction.DEACTIVATE,
                "")
            // This is set before onBackPressed, so the message is already in place when the menu
            // is shown again.
            menuPresenter.messageToShowInSnackbar =
                context.getString(if (isActive) R.string.reminder_activate_success else R.string.reminder_deactivate_success)
            screen?.onBackPressed()
        }
    }
}
