/*
 * View contract for the examination reminder screen, joining IBaseScreen with IDateHelper.
 */
package hu.calreno.dkp.presentation.reminder.examination

import hu.calreno.dkp.model.ExaminationReminderModel
import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.util.IDateHelper

interface IExaminationReminderActivity : IBaseScreen, IDateHelper {
    /**
     * The reminder defaults to null, so callers can show the frequency items without an existing
     * reminder.
     */
    fun showData(frequencyItems: ArrayList<String>, reminder: ExaminationReminderModel? = null)
}
