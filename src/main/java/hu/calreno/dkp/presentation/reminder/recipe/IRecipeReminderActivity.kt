/*
 * Screen contract for the recipe reminder, which receives the remind-before choices and an
 * optional saved reminder to display.
 */
package hu.calreno.dkp.presentation.reminder.recipe

import hu.calreno.dkp.model.RecipeReminderModel
import hu.calreno.dkp.presentation.base.IBaseScreen
import java.util.ArrayList

interface IRecipeReminderActivity : IBaseScreen {

    fun showData(remindBeforeItems: ArrayList<String>, reminder: RecipeReminderModel? = null)

}
