/*
 * Presenter contract for the recipe list: reacts to category and recipe taps and to leaving a
 * category's recipes.
 */
package hu.calreno.dkp.presentation.recipe.list

import hu.calreno.dkp.presentation.base.IBasePresenter
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory

interface IRecipeListPresenter : IBasePresenter {
    fun recipesCategoryClicked(item: RecipeCategory)
    fun recipeClicked(item: Recipe)
    fun backToRecipeCategories()
}
