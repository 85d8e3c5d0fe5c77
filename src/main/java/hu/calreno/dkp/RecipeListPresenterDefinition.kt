/*
 * Koin definition function for RecipeListPresenter that ignores the scope and parameters and
 * returns a newly built presenter per call.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.recipe.list.RecipeListPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object RecipeListPresenterDefinition :
    Function2<Scope, DefinitionParameters, RecipeListPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): RecipeListPresenter =
        RecipeListPresenter()
}
