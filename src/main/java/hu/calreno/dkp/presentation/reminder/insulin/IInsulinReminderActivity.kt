/*
 * View contract for the insulin reminder screen, built the same way as the examination one, on
 * IBaseScreen and IDateHelper.
 */
package hu.calreno.dkp.presentation.reminder.insulin

import hu.calreno.dkp.model.InsulinReminderModel
import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.util.IDateHelper

interface IInsulinReminderActivity : IBaseScreen, IDateHelper {
    fun showData(frequencyItems: ArrayList<String>, reminder: InsulinReminderModel? = null)
}
