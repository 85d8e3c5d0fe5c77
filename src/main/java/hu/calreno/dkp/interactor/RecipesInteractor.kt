/*
 * Syncs recipe categories and recipes from the backend into a local repository, and hands data
 * back to callers by posting events on the event bus instead of returning values. Each sync method
 * fetches a response, deletes the ids it marks as removed, converts and upserts the rest, then
 * stores the response's refresh date under a fixed preference key. Read methods convert repository
 * rows to stub models with the injected JSON helper and post the result. The selected recipe and
 * category are shared state that the rest-URL lookup updates for later readers.
 */
package hu.calreno.dkp.interactor

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.events.EventGetRecipesByRestUrlSuccess
import hu.calreno.dkp.events.EventRecipesCategories
import hu.calreno.dkp.events.EventRecipesListArrived
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.repository.base.tables.Recipes
import hu.calreno.dkp.repository.base.tables.RecipesCategory
import hu.calreno.dkp.repository.recipe.IRecipesRepository
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory
import hu.calreno.dkp.stub.SyncRecipeCategoriesResponse
import hu.calreno.dkp.stub.SyncRecipeResponse

import java.text.Collator
import java.util.Collections
import java.util.Locale

import org.koin.core.inject

class RecipesInteractor : BaseInteractor(), IRecipesInteractor, IModelConverter {

    /**
     * Within this class only getRecipeAndCategoryByRestUrl assigns this, and only when its lookup
     * finds a row, so a miss keeps the previous selection.
     */
    override var selectedRecipe: Recipe? = null
    override var selectedRecipeCategory: RecipeCategory? = null
    private val recipesRepository: IRecipesRepository by inject()
    private val jsonHelper: JSONHelper by inject()

    override fun syncRecipeCategories() {
        val syncRecipeCategoriesResponse: SyncRecipeCategoriesResponse
        try {
            syncRecipeCategoriesResponse = backendService.getRecipeCategories()
        } catch (ex: MobileAppException) {
            // A backend failure is posted as an event and the method stops, so the repository and
            // the saved refresh date stay unchanged.
            eventBus.post(ex)
            return
        }

        // Deletions run before upserts, so an id listed both as deleted and among the categories
        // ends up present.
        if (!syncRecipeCategoriesResponse.deletedIds.isNullOrEmpty()) {
            recipesRepository.deleteRecipeCategoriesByIds(syncRecipeCategoriesResponse.deletedIds!!)
        }

        if (!syncRecipeCategoriesResponse.recipeCategories.isNullOrEmpty()) {
            val recipesCategoryList: ArrayList<RecipesCategory> = ArrayList()
            syncRecipeCategoriesResponse.recipeCategories!!.forEach {
                recipesCategoryList.add(it.toRecipesCategory(jsonHelper))
            }

            recipesRepository.insertOrUpdateRecipesCategories(recipesCategoryList)
        }


        // The refresh date is saved even when the response carried no deletions or categories.
        preferences.saveDate("syncRecipesCategories", syncRecipeCategoriesResponse.refreshDate!!)
    }

    override fun getRecipeAndCategoryByRestUrl(categoryRestUrl: String, recipeRestUrl: String) {
        val categoryResponse =
            recipesRepository.getRecipeCategoryByRestUrl(categoryRestUrl)?.toRecipeCategory(jsonHelper)
        val recipeResponse =
            recipesRepository.getRecipeByRestUrl(recipeRestUrl)?.toRecipe(jsonHelper)

        if (categoryResponse != null) {
            selectedRecipeCategory = categoryResponse
        }
        if (recipeResponse != null) {
            selectedRecipe = recipeResponse
        }
        // The event is posted even when one or both lookups return null, letting listeners see
        // which part was not found.
        eventBus.post(EventGetRecipesByRestUrlSuccess(categoryResponse, recipeResponse))
    }

    override fun getRecipeCategories() {
        val listOfCategory: ArrayList<RecipeCategory> = ArrayList()

        recipesRepository.getRecipeCategories().forEach {
            listOfCategory.add(it.toRecipeCategory(jsonHelper))
        }

        // Ascending by id; lists of zero or one item are posted as they are.
        if (listOfCategory.size > 1)
            listOfCategory.sortBy { it.id }
        eventBus.post(EventRecipesCategories(listOfCategory))
    }

    override fun getRecipesByCategory(categoryId: Long) {
        val listOfRecipes: ArrayList<Recipe> = ArrayList()
        recipesRepository.getRecipesByCategoryId(categoryId).forEach {
            listOfRecipes.add(it.toRecipe(jsonHelper))
        }
        eventBus.post(EventRecipesListArrived(getSortedRecipes(listOfRecipes)))
    }

    // New recipes come first; both groups are ordered by title using Hungarian collation.
    private fun getSortedRecipes(listOfRecipes: ArrayList<Recipe>): ArrayList<Recipe> {
        val newRecipesList = ArrayList<Recipe>()
        val oldRecipesList = ArrayList<Recipe>()
        val sortedList = ArrayList<Recipe>(listOfRecipes.size)

        listOfRecipes.forEach {
            // Comparing with true puts recipes whose flag is null or false into the old group.
            if (it.isNew == true)
                newRecipesList.add(it)
            else
                oldRecipesList.add(it)
        }

        // Example: new "Zab", old "alma", new "Ács" yield "Ács", "Zab", "alma"; the new group
        // comes first whatever the titles.
        if (newRecipesList.isNotEmpty()) {
            if (newRecipesList.size > 1)
                hungarySort(newRecipesList)
            sortedList.addAll(newRecipesList)
        }

        if (oldRecipesList.isNotEmpty()) {
            if (oldRecipesList.size > 1)
                hungarySort(oldRecipesList)
            sortedList.addAll(oldRecipesList)
        }

        return sortedList
    }

    private fun hungarySort(list: List<Recipe>) {
        Collections.sort(list, object : Comparator<Recipe> {
            // A fresh collator per sort call; it is not shared across threads or calls.
            var collator: Collator = Collator.getInstance(Locale("hu"))

            init {
                // Primary strength ignores case and accent differences, so titles differing only
                // in those compare equal and keep their input order, since Collections.sort is
                // stable.
                collator.strength = Collator.PRIMARY
            }

            override fun compare(item1: Recipe, item2: Recipe): Int {
                // Sorts the passed list in place, which is why the caller adds the group to the
                // result only afterwards.
                return collator.compare(item1.title, item2.title)
            }
        })
    }

    override fun deleteAllRecipes() {
        recipesRepository.deleteAllRecipes()
    }

    override fun syncRecipes() {
        val syncRecipeResponse: SyncRecipeResponse
        try {
            syncRecipeResponse = backendService.getRecipes()
        } catch (ex: MobileAppException) {
            eventBus.post(ex)
            return
        }

        // As with categories, deletions happen first, so a recipe both deleted and returned is
        // reinserted.
        if (!syncRecipeResponse.deletedIds.isNullOrEmpty()) {
            recipesRepository.deleteRecipesByIds(syncRecipeResponse.deletedIds!!)
        }

        if (!syncRecipeResponse.recipes.isNullOrEmpty()) {
            val dbRecipe: ArrayList<Recipes> = ArrayList()
            syncRecipeResponse.recipes!!.let {
                it.forEach { recipeResponse ->
                    dbRecipe.add(recipeResponse.toRecipes(jsonHelper))
                }

                recipesRepository.insertOrUpdateRecipes(dbRecipe)
            }
        }
        // Stored under its own key, separate from the category sync date.
        preferences.saveDate("syncRecipes", syncRecipeResponse.refreshDate!!)


    }
}
