/*
 * Presenter contract whose save handler takes the reminder's active state, optional texts and a
 * required remind time.
 */
package hu.calreno.dkp.presentation.reminder.recipe

import hu.calreno.dkp.presentation.base.IBasePresenter

interface IRecipeReminderPresenter: IBasePresenter {

    fun saveClicked(
        isActive: Boolean,
        title: String?,
        message: String?,
        remindBefore: String?,
        remindTime: String
    )

}
