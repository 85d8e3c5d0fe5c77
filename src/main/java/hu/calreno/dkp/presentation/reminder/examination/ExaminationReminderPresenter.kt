/*
 * Loads, checks and stores the examination reminder, then schedules or cancels its alarm.
 * configureScreen reads the JSON saved under REMINDER_EXAMINATION and passes it, with the chooser
 * items, to the activity. saveClicked checks the input and writes the model back under the same
 * key. It then sets or cancels the alarm through ReminderHelper, logs an analytics event, leaves a
 * snackbar message on the menu presenter and closes the screen.
 */
package hu.calreno.dkp.presentation.reminder.examination

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.model.ExaminationReminderModel
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.util.AnalyticsHelper
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.alarm.ReminderHelper
import java.util.Date

class ExaminationReminderPresenter : BasePresenter(), IExaminationReminderPresenter, IDateHelper {

    /**
     * The menu presenter is used only to hand over the success message shown after going back.
     */
    private val menuPresenter by getKoin().inject<IMenuPresenter>()

    //region Private properties
    private val frequencyItems: ArrayList<String> by lazy {
        // This builds 101 items: the placeholder, remind at event, then 99 day entries where [0]
        // becomes i, so i=3 yields the text with "3".
        arrayListOf(context.getString(R.string.please_choose), context.getString(R.string.remind_at_event)).apply {
            for (i in 1..99) {
                add(context.getString(R.string.remind_before_days).replace("[0]", i.toString()))
            }
        }
    }
    //endregion

    //region IExaminationReminderPresenter methods
    override fun saveClicked(isActive: Boolean, remindBefore: String, remindTime: String) {
        // An inactive reminder may be saved without a lead time.
        if (isActive && remindBefore == context.getString(R.string.please_choose)) {
            screen?.showOkDialog(context.getString(R.string.error_remind_before_required))
            return
        }
        val model = ExaminationReminderModel().apply {
            this.remindBefore = remindBefore
            this.message = context.getString(R.string.reminder_examination_push_message)
            this.isActive = isActive
            // The displayed text is turned back into a Date, and the next line asserts that the
            // result is not null.
            this.remindTime = remindTime.formatYearMonthDateHourMinute(context)
            if (isActive && this.remindTime!! < Date()) {
                screen?.showOkDialog(context.getString(R.string.error_remind_time_past))
                // This return leaves saveClicked itself, not just apply, so nothing is stored or
                // scheduled.
                return
            }
        }
        // The model is stored even when inactive, so the lead time and time come back on the next
        // visit.
        preferences.saveString("REMINDER_EXAMINATION", jsonHelper.convertObjectToJSON(model)!!)
        if (isActive) {
            ReminderHelper.setExaminationAlarm(model, context)
        } else {
            ReminderHelper.cancelExaminationAlarm(context)
        }
        AnalyticsHelper.trackEvent("reminder_checkup_set",
            if (isActive) AnalyticsEventAction.ACTIVATE else AnalyticsEventAction.DEACTIVATE, "")
        menuPresenter.messageToShowInSnackbar = context.getString(if (isActive) R.string.reminder_activate_success else R.string.reminder_deactivate_success)
        screen?.onBackPressed()
    }
    //endregion

    //region BasePresenter methods
    override fun configureScreen() {
        super.configureScreen()
        val reminderJson = preferences.getString("REMINDER_EXAMINATION")
        (screen as? IExaminationReminderActivity)?.showData(frequencyItems, reminderJson?.let {
            jsonHelper.convertJSONToObject(it, ExaminationReminderModel::class.java)
        })
    }
    //endregion
}
