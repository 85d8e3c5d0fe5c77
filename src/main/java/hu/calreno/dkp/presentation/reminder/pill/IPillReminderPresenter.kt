/*
 * Pill reminder presenter that saves the active flag, chosen frequency and entered time texts.
 */
package hu.calreno.dkp.presentation.reminder.pill

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IPillReminderPresenter : IBasePresenter {
    fun saveClicked(isActive: Boolean, frequency: String, showedInputTexts: ArrayList<String>)
}
