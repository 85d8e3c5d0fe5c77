/*
 * Screen contract for showing either the recipe category list or one category's recipes under a
 * header title.
 */
package hu.calreno.dkp.presentation.recipe.list

import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory

interface IRecipeListActivity : IBaseScreen {
    fun showRecipeCategoryList(recipeCategories: ArrayList<RecipeCategory>)
    fun showRecipeList(recipeList: ArrayList<Recipe>, categoryTitle: String)
}
