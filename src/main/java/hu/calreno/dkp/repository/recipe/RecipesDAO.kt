/*
 * Maps recipe and recipe-category operations to SQL on the recipe_category and recipes tables
 * through Room. Both inserts use REPLACE, so a row whose primary key already exists is overwritten
 * instead of failing on a conflict. List reads come back sorted: categories by name, and recipes
 * newest publish_time first.
 */
package hu.calreno.dkp.repository.recipe

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import hu.calreno.dkp.repository.base.tables.Recipes
import hu.calreno.dkp.repository.base.tables.RecipesCategory

@Dao
interface RecipesDAO {
    /*
    Recipe category
     */
    @Insert(onConflict = REPLACE)
    fun insertOrUpdateRecipeCategories(recipeCategoriesList: List<RecipesCategory>)
    @Query("Select * FROM recipe_category order BY name")
    fun getRecipesCategories(): List<RecipesCategory>?

    @Query("DELETE FROM recipe_category where id in (:deletedIds)")
    fun deleteRecipeCategoriesByIds(deletedIds:  List<Int>)
    /**
     * Not part of the repository interface; RecipesRepository.deleteAllRecipes calls it after
     * clearing the recipes table.
     */
    @Query("DELETE FROM recipe_category")
    fun deleteAllRecipeCategories()
    /**
     * Returns null when no row matches; if several rows share the URL, Room returns the first one.
     */
    @Query("SELECT * FROM recipe_category where rest_url = :restUrl")
    fun getRecipeCategoryByRestUrl(restUrl: String): RecipesCategory?
    /*
    Recipes
     */
    @Insert(onConflict = REPLACE)
    fun insertOrUpdateRecipes(recipesList: List<Recipes>)
    @Query("DELETE FROM recipes where id in (:deletedIds)")
    fun deleteRecipes(deletedIds:  List<Long>)
    @Query("DELETE FROM recipes")
    fun deleteAllRecipes()
    /**
     * The argument is a LIKE pattern, not a bare id; the caller wraps the id in pipes and
     * wildcards so it can match one id inside a multi-valued cat_id column.
     */
    @Query("SELECT * FROM recipes where cat_id like (:categoryId) order BY publish_time desc")
    fun getRecipesByCategoryId(categoryId: String): List<Recipes>
    @Query("SELECT * FROM recipes order BY publish_time desc")
    fun getRecipes(): List<Recipes>
    @Query("SELECT * FROM recipes where rest_url = :restUrl")
    fun getRecipeByRestUrl(restUrl: String): Recipes?


}
