/*
 * Prepares the recipe details screen from the recipe and category that the interactor currently
 * holds. It tracks an analytics screen view, then passes both to the screen for display.
 */
package hu.calreno.dkp.presentation.recipe.detail

import hu.calreno.dkp.R
import hu.calreno.dkp.interactor.IRecipesInteractor
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.util.AnalyticsHelper
import org.koin.core.inject

class RecipeDetailsPresenter : BasePresenter(), IRecipeDetailsPresenter {

    private val recipeInteractor: IRecipesInteractor by inject()

    override fun configureScreen() {
        super.configureScreen()

        // Both selections must be set before this screen opens; a null value throws here.
        val selectedRecipe = recipeInteractor.selectedRecipe!!
        val selectedRecipeCategory = recipeInteractor.selectedRecipeCategory!!

        // In the localized template, [0] is replaced by the category title and [1] by the recipe
        // title.
        val analyticsTitle = screen!!
            .getLanguageString(R.string.analytics_screen_recipe_details)
            .replace("[0]", selectedRecipeCategory.title!!)
            .replace("[1]", selectedRecipe.title!!)

        AnalyticsHelper.trackScreen(analyticsTitle, screen as RecipeDetailsActivity)
        (screen as? IRecipeDetailActivity)?.showRecipe(
            recipe = selectedRecipe,
            selectedRecipeCategory = formatter.formatRecipeCategoryHeaderTitle(selectedRecipeCategory)
        )
    }
}
