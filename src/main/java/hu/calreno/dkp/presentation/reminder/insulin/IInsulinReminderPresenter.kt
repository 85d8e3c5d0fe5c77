/*
 * Presenter contract whose save action takes the active flag, a frequency string and the list of
 * input texts shown.
 */
package hu.calreno.dkp.presentation.reminder.insulin

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IInsulinReminderPresenter : IBasePresenter{
    fun saveClicked(isActive: Boolean, frequency: String, showedInputTexts: ArrayList<String>)
}
