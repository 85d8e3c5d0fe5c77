/*
 * Validates and saves the insulin reminder form, and loads the saved reminder back into the
 * screen. saveClicked turns the entered texts into dates and rejects a missing frequency or a past
 * one-off or weekly time. It then stores the model as JSON under "REMINDER_INSULIN", schedules or
 * cancels the alarm through ReminderHelper and leaves a snackbar message on the menu presenter.
 * configureScreen reads the same key and passes the frequency list with the decoded model to the
 * screen.
 */
package hu.calreno.dkp.presentation.reminder.insulin

import hu.calreno.dkp.R
import hu.calreno.dkp.model.InsulinReminderModel
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.alarm.ReminderHelper
import org.koin.core.inject

import java.util.Calendar
import java.util.Date

class InsulinReminderPresenter : BasePresenter(), IInsulinReminderPresenter, IDateHelper {

    private val menuPresenter: IMenuPresenter by inject()

    /**
     * Built lazily because it needs context. The first entry is the placeholder that saveClicked
     * rejects.
     */
    private val frequencyItems: ArrayList<String> by lazy {
        arrayListOf(context.getString(R.string.please_choose),
                context.getString(R.string.reminder_do_not_repeat),
                context.getString(R.string.reminder_once_a_day),
                context.getString(R.string.reminder_twice_a_day),
                context.getString(R.string.reminder_three_times_a_day),
                context.getString(R.string.reminder_four_times_a_day),
                context.getString(R.string.reminder_once_a_week))
    }

    override fun saveClicked(isActive: Boolean, frequency: String, showedInputTexts: ArrayList<String>) {
        
        // The frequency is matched by its localized display text, so it must equal one of the
        // strings in frequencyItems.
        if (frequency == context.getString(R.string.please_choose)) {
            screen?.showOkDialog(context.getString(R.string.error_frequency_required))
            return
        }

        val reminderModel = InsulinReminderModel()
        reminderModel.frequency = frequency
        reminderModel.isActive = isActive
        reminderModel.message = context.getString(R.string.reminder_insulin_push_message)

        val remindTimes = ArrayList<Date>()

        // For one-off and weekly reminders, only the first input is read, as a full date and time;
        // `!!` throws if it cannot be parsed.
        if (frequency == context.getString(R.string.reminder_once_a_week) || frequency == context.getString(R.string.reminder_do_not_repeat))
            remindTimes.add(showedInputTexts.first().formatYearMonthDateHourMinute(context)!!)
        else
            showedInputTexts.forEach {

                // Each daily time keeps only its hour and minute and is placed on today's date.
                // For example, "08:30" entered at 14:00 gives today at 08:30:00.000, which is
                // already past but accepted.
                val current = Calendar.getInstance()

                val remindCalendar = Calendar.getInstance()
                remindCalendar.time = it.formatHourMinute(context)

                current[Calendar.HOUR_OF_DAY] = remindCalendar[Calendar.HOUR_OF_DAY]
                current[Calendar.MINUTE] = remindCalendar[Calendar.MINUTE]
                current[Calendar.SECOND] = 0
                current[Calendar.MILLISECOND] = 0
                remindTimes.add(current.time)
            }

        reminderModel.remindTimes = remindTimes

        // Only active one-off and weekly times must lie in the future; daily times may already have
        // passed today.
        if (isActive && (frequency == context.getString(R.string.reminder_once_a_week) || (frequency == context.getString(R.string.reminder_do_not_repeat))))
            if (reminderModel.remindTimes!!.first().before(Date())) {
                screen?.showOkDialog(context.getString(R.string.error_remind_time_past))
                return
            }

        // The reminder is saved before the alarm is configured or cancelled, under the key that
        // configureScreen reads.
        preferences.saveString("REMINDER_INSULIN", jsonHelper.convertObjectToJSON(reminderModel)!!)

        if (isActive)
            ReminderHelper.configureInsulinAlarm(reminderModel, context)
        else
            ReminderHelper.cancelInsulinAlarm(context)

        // The menu screen shows this message after onBackPressed returns to it.
        menuPresenter.messageToShowInSnackbar =
                if (isActive) context.getString(R.string.reminder_activate_success)
                else context.getString(R.string.reminder_deactivate_success)

        screen?.onBackPressed()
    }

    override fun configureScreen() {
        super.configureScreen()
        // This is null when nothing is saved, and the screen then gets a null reminder.
        val reminderString = preferences.getString("REMINDER_INSULIN")
        (screen as? IInsulinReminderActivity)?.showData(frequencyItems, if (reminderString == null) null else jsonHelper.convertJSONToObject(reminderString, InsulinReminderModel::class.java))
    }
}
