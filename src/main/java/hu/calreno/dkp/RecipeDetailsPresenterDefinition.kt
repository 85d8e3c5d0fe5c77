/*
 * Koin definition for RecipeDetailsPresenter; definition parameters are not forwarded, so every
 * call yields a new presenter built by its no-argument constructor.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.recipe.detail.RecipeDetailsPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object RecipeDetailsPresenterDefinition :
    Function2<Scope, DefinitionParameters, RecipeDetailsPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): RecipeDetailsPresenter =
        RecipeDetailsPresenter()
}
