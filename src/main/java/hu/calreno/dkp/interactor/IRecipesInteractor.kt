/*
 * Recipe operations mirroring the news contract but not extending IBaseInteractor. Categories use
 * Long ids, and the chosen recipe and category sit in writable properties.
 */
package hu.calreno.dkp.interactor

import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory

interface IRecipesInteractor {
    fun syncRecipeCategories()

    fun getRecipeCategories()

    fun syncRecipes()

    fun getRecipesByCategory(categoryId: Long)

    fun deleteAllRecipes()

    fun getRecipeAndCategoryByRestUrl(categoryRestUrl: String, recipeRestUrl: String)

    var selectedRecipe: Recipe?
    var selectedRecipeCategory: RecipeCategory?
}
