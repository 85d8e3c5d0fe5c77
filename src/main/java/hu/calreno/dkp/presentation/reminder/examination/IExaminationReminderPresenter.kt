/*
 * Presenter contract with one save action, whose reminder offset and time arrive as raw strings.
 */
package hu.calreno.dkp.presentation.reminder.examination

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IExaminationReminderPresenter : IBasePresenter {
    fun saveClicked(isActive: Boolean, remindBefore: String, remindTime: String)
}
