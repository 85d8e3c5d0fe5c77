/*
 * Implements the recipe repository by passing each call to RecipesDAO inside the execute helper
 * inherited from CvRepository. The DAO is taken from the shared DkpDatabase on first use and then
 * kept, so the inherited context must be set before any method runs. List reads cast the DAO's
 * List result to ArrayList to fit the interface's return types.
 */
package hu.calreno.dkp.repository.recipe

import hu.belnenia.cvframeworklibrary.repository.CvRepository
import hu.calreno.dkp.repository.base.DkpDatabase
import hu.calreno.dkp.repository.base.tables.Recipes
import hu.calreno.dkp.repository.base.tables.RecipesCategory

class RecipesRepository: CvRepository(), IRecipesRepository {
    /**
     * Cached DAO. The getter fills it from DkpDatabase on the first read, and later reads return
     * the same instance.
     */
    private var recipesDAO: RecipesDAO? = null
        get() {
            if (field == null) {
                this.recipesDAO = (DkpDatabase.getDatabase(context) as DkpDatabase).recipesDAO()
            }
            return field
        }

    override fun deleteRecipesByIds(deletedIds: ArrayList<Long>) {
        execute{recipesDAO!!.deleteRecipes(deletedIds)}
    }

    override fun insertOrUpdateRecipes(recipesList: ArrayList<Recipes>) {
        execute{recipesDAO!!.insertOrUpdateRecipes(recipesList)}
    }

    /**
     * Clears recipes first, then categories, as two separate execute calls rather than one.
     */
    override fun deleteAllRecipes() {
        execute { recipesDAO!!.deleteAllRecipes() }
        execute { recipesDAO!!.deleteAllRecipeCategories() }
    }

    override fun deleteRecipeCategoriesByIds(deletedIds: ArrayList<Int>) {
        execute{recipesDAO!!.deleteRecipeCategoriesByIds(deletedIds)}
    }

    override fun insertOrUpdateRecipesCategories(recipeCategoriesList: ArrayList<RecipesCategory>) {
        execute{recipesDAO!!.insertOrUpdateRecipeCategories(recipeCategoriesList)}
    }

    override fun getRecipes(): ArrayList<Recipes> {
        return execute { recipesDAO!!.getRecipes() } as ArrayList<Recipes>
    }

    override fun getRecipeByRestUrl(restUrl: String): Recipes? {
        return execute{recipesDAO!!.getRecipeByRestUrl(restUrl)}
    }

    override fun getRecipeCategoryByRestUrl(restUrl: String): RecipesCategory? {
        return execute{recipesDAO!!.getRecipeCategoryByRestUrl(restUrl)}
    }

    override fun getRecipeCategories(): ArrayList<RecipesCategory> {
        return execute { recipesDAO!!.getRecipesCategories() } as ArrayList<RecipesCategory>
    }

    /**
     * For example, id 7 gives the pattern "%|7|%", which matches a cat_id such as "|3|7|" but not
     * "|17|", because the pipes on both sides stop partial-number matches.
     */
    override fun getRecipesByCategoryId(categoryId: Long): ArrayList<Recipes> {
        // category ids are stored pipe-delimited, so match "|id|" anywhere in the column
        return execute { recipesDAO!!.getRecipesByCategoryId("%|$categoryId|%") } as ArrayList<Recipes>
    }


}
