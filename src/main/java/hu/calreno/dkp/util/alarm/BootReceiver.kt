/*
 * Runs once the device reports boot completion, reads four reminder kinds stored as JSON strings
 * in preferences, and re-schedules each kind's alarm through ReminderHelper. Preferences and the
 * JSON helper are supplied by Koin and resolved lazily on first use inside onReceive. The kinds
 * are handled independently and in a fixed order: pill, recipe, examination, insulin.
 */
package hu.calreno.dkp.util.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.model.ExaminationReminderModel
import hu.calreno.dkp.model.InsulinReminderModel
import hu.calreno.dkp.model.PillReminderModel
import hu.calreno.dkp.model.RecipeReminderModel
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Re-arms every active saved reminder after a restart, because alarms set through AlarmManager do not
 * survive a device reboot.
 */
class BootReceiver : BroadcastReceiver(), KoinComponent {

    private val preferences: IPreferences by inject()

    private val jsonHelper: JSONHelper by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {

            // A null string means that kind was never saved, so it is skipped.
            val pillReminderModel = preferences.getString("REMINDER_PILL")
            if (pillReminderModel != null) {
                // If the conversion yields null, the !! throws here, and the reminder kinds after
                // this one are not reached.
                val model = jsonHelper.convertJSONToObject(pillReminderModel, PillReminderModel::class.java)!!
                // Comparing with true treats a null isActive as inactive.
                if (model.isActive == true) ReminderHelper.configurePillAlarm(model, context)
            }

            val recipeReminderModel = preferences.getString("REMINDER_RECIPE")
            if (recipeReminderModel != null) {
                val model = jsonHelper.convertJSONToObject(recipeReminderModel, RecipeReminderModel::class.java)!!
                if (model.isActive == true) ReminderHelper.configureRecipeAlarm(model, context)
            }

            val examinationReminderModel = preferences.getString("REMINDER_EXAMINATION")
            if (examinationReminderModel != null) {
                val model = jsonHelper.convertJSONToObject(examinationReminderModel, ExaminationReminderModel::class.java)!!
                if (model.isActive == true) ReminderHelper.setExaminationAlarm(model, context)
            }

            val insulinReminderModel = preferences.getString("REMINDER_INSULIN")
            if (insulinReminderModel != null) {
                val model = jsonHelper.convertJSONToObject(insulinReminderModel, InsulinReminderModel::class.java)!!
                if (model.isActive == true) ReminderHelper.configureInsulinAlarm(model, context)
            }
        }
    }
}
