package hu.calreno.dkp

import hu.calreno.dkp.presentation.recipe.detail.RecipeDetailsPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object RecipeDetailsPresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, RecipeDetailsPresenter> {
    /**
     * Parameters passed at resolution are not read, so RecipeDetailsPresenter receives no
     * constructor data.
     */
    override operator fun invoke(p1: DefinitionContext, p2: DefinitionParameters): RecipeDetailsPresenter =
        RecipeDetailsPresenter()
}
