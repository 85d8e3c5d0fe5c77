/*
 * Koin definition for RecipeReminderPresenter; neither argument is read, and each invocation
 * constructs a new presenter with no constructor arguments.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.reminder.recipe.RecipeReminderPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object RecipeReminderPresenterDefinition :
    Function2<Scope, DefinitionParameters, RecipeReminderPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): RecipeReminderPresenter =
        RecipeReminderPresenter()
}
