/*
 * Declares the screen contract for displaying one recipe together with its category header text.
 */
package hu.calreno.dkp.presentation.recipe.detail

import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.stub.Recipe

interface IRecipeDetailActivity : IBaseScreen {

    fun showRecipe(recipe: Recipe, selectedRecipeCategory: String)
}
