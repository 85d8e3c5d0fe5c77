/*
 * Validates and stores the prescription reminder entered on the activity, then schedules or
 * cancels its alarm. configureScreen reads the JSON kept under REMINDER_RECIPE and passes it, with
 * the remind-before labels, to the activity. saveClicked runs its checks in order, and any failure
 * shows a dialog and returns without saving. After saving it leaves a snackbar message on the menu
 * presenter and closes the screen.
 */
package hu.calreno.dkp.presentation.reminder.recipe

import hu.calreno.dkp.R
import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.model.RecipeReminderModel
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.menu.IMenuPresenter
import hu.calreno.dkp.util.AnalyticsHelper
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.alarm.ReminderHelper

import java.util.Date

import org.koin.core.inject

class RecipeReminderPresenter: BasePresenter(), IRecipeReminderPresenter, IDateHelper {

    private val menuPresenter: IMenuPresenter by inject()

    /**
     * Built lazily because it needs context; index 0 is the please-choose placeholder that the
     * activity and saveClicked both compare against.
     */
    private val remindBeforeItems: ArrayList<String> by lazy {
        arrayListOf(
            context.getString(R.string.please_choose),
            context.getString(R.string.reminder_do_not_repeat),
            context.getString(R.string.reminder_daily),
            context.getString(R.string.reminder_once_a_week),
            context.getString(R.string.reminder_once_a_month),
            context.getString(R.string.reminder_every_three_months),
            context.getString(R.string.reminder_every_six_months),
            context.getString(R.string.reminder_every_year)
        )
    }

    override fun saveClicked(isActive: Boolean, title: String?, message: String?, remindBefore: String?, remindTime: String) {
        // Every check is guarded by isActive, so deactivating saves whatever the fields hold.
        if (isActive && remindBefore == context.getString(R.string.please_choose)) {
            screen?.showOkDialog(context.getString(R.string.error_frequency_required))
            return
        }
        if (isActive && (title == null || message == null)) {
            screen?.showOkDialog(context.getString(R.string.error_remind_title_and_message_required))
            return
        }

        val model: RecipeReminderModel = RecipeReminderModel()
        model.remindBefore = remindBefore
        model.title = title
        model.message = message
        model.isActive = isActive
        model.remindTime = remindTime.formatYearMonthDateHourMinute(context)

        // Runs after parsing the text, so an active reminder set for yesterday shows this error
        // and nothing is stored or scheduled.
        if (isActive && model.remindTime!! < Date()) {
            screen?.showOkDialog(context.getString(R.string.error_remind_time_past))
            return
        }

        val modelJson: String? = jsonHelper.convertObjectToJSON(model)
        preferences.saveString("REMINDER_RECIPE", modelJson!!)
        if (isActive) {
            ReminderHelper.configureRecipeAlarm(model, context)
        } else {
            ReminderHelper.cancelRecipeAlarm(context)
        }

        AnalyticsHelper.trackEvent("reminder_prescription_set",
            if (isActive) AnalyticsEventAction.ACTIVATE else AnalyticsEventAction.DEACTIVATE, "")

        // Stored on the menu presenter instead of shown here, because this screen closes on the
        // next line.
        menuPresenter.messageToShowInSnackbar = context.getString(if (isActive) R.string.reminder_activate_success else R.string.reminder_deactivate_success)
        screen?.onBackPressed()
    }

    override fun configureScreen() {
        super.configureScreen()
        // When nothing is saved, showData receives null and the activity fills in defaults.
        val reminderJson: String? = preferences.getString("REMINDER_RECIPE")
        (screen as? IRecipeReminderActivity)?.showData(remindBeforeItems, if (reminderJson != null)
            jsonHelper.convertJSONToObject(reminderJson, RecipeReminderModel::class.java) else null)
    }

}
