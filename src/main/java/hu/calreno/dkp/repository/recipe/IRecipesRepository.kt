/*
 * Declares the recipe and recipe-category storage operations: bulk insert-or-update, deletion by
 * id lists, a full wipe, and reads of all rows, of recipes in one category, or of one row by its
 * rest URL.
 */
package hu.calreno.dkp.repository.recipe

import hu.calreno.dkp.repository.base.tables.Recipes
import hu.calreno.dkp.repository.base.tables.RecipesCategory

interface IRecipesRepository {
    /*
        Recipe category
         */
    fun insertOrUpdateRecipesCategories(recipeCategoriesList: ArrayList<RecipesCategory>)
    fun deleteRecipeCategoriesByIds(deletedIds: ArrayList<Int>)
    /*
    Recipe
     */
    fun insertOrUpdateRecipes(recipesList: ArrayList<Recipes>)
    fun deleteRecipesByIds(deletedIds: ArrayList<Long>)

    fun deleteAllRecipes()

    fun getRecipeCategories(): ArrayList<RecipesCategory>
    /**
     * Returns null when no category has the given rest URL.
     */
    fun getRecipeCategoryByRestUrl(restUrl: String): RecipesCategory?

    fun getRecipes(): ArrayList<Recipes>
    fun getRecipesByCategoryId(categoryId: Long): ArrayList<Recipes>
    fun getRecipeByRestUrl(restUrl: String): Recipes?
}
