/*
 * Pill reminder screen that receives the frequency choices and an optional saved reminder.
 */
package hu.calreno.dkp.presentation.reminder.pill

import hu.calreno.dkp.model.PillReminderModel
import hu.calreno.dkp.presentation.base.IBaseScreen

interface IPillReminderActivity : IBaseScreen {
    fun showData(frequencyItems: ArrayList<String>, reminder: PillReminderModel? = null)
}
