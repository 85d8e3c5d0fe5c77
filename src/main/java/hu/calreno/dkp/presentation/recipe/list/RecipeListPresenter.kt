/*
 * Loads recipe categories and recipes through the recipes interactor and replays an arrived
 * deeplink across those steps. Interactor calls go to the executor, and their results come back
 * through the onEventMainThread handlers. The chain runs from categories to, for a deeplink, the
 * category found by rest URL, then to that category's recipes, after which the deeplinked recipe
 * opens or an error dialog shows. The interactor's selected category and recipe are the state
 * shared between these steps. The deeplink is cleared once it is handled, once it fails, or when
 * the screen detaches.
 */
package hu.calreno.dkp.presentation.recipe.list

import hu.belnenia.cvframeworklibrary.presentation.base.ICvScreen
import hu.calreno.dkp.R
import hu.calreno.dkp.events.EventGetRecipesByRestUrlSuccess
import hu.calreno.dkp.events.EventRecipesCategories
import hu.calreno.dkp.events.EventRecipesListArrived
import hu.calreno.dkp.interactor.IRecipesInteractor
import hu.calreno.dkp.model.DeeplinkModel
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.recipe.detail.RecipeDetailsActivity
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory
import hu.calreno.dkp.util.AnalyticsHelper

class RecipeListPresenter : BasePresenter(), IRecipeListPresenter {

    private val recipeInteractor: IRecipesInteractor by lazy { getKoin().get<IRecipesInteractor>() }

    override fun configureScreen() {
        // Guests never fetch categories, which matches the registration prompt the activity shows
        // them.
        if (isGuestMode()) return

        super.configureScreen()
        executor.execute {
            recipeInteractor.getRecipeCategories()
        }
    }

    override fun recipesCategoryClicked(item: RecipeCategory) {
        if (screen == null) {
            return
        }

        AnalyticsHelper.trackScreen(
            screen!!.getLanguageString(R.string.analytics_screen_recipe_category).replace("[0]", item.title!!),
            screen as RecipeListActivity
        )
        // Stored before the request because the recipe-list handler reads it with !! for the
        // header title.
        recipeInteractor.selectedRecipeCategory = item
        executor.execute {
            recipeInteractor.getRecipesByCategory(item.id!!)
        }
    }

    override fun recipeClicked(item: Recipe) {
        recipeInteractor.selectedRecipe = item
        screen?.navigate(RecipeDetailsActivity::class.java)
    }

    fun onEventMainThread(event: EventRecipesCategories) {
        (screen as? IRecipeListActivity)?.showRecipeCategoryList(event.recipeCategories)
        // deeplink core part
        val deeplink: DeeplinkModel? = authInteractor.arrivedDeeplink
        // The part before the slash names the category, the part after it (if any) names the
        // recipe.
        if (deeplink?.restUrl != null) {
            // For restUrl "desserts/cake" the category part is "desserts" and the recipe part
            // "cake"; without a slash the recipe part is an empty string.
            val categoryRestUrl = deeplink.restUrl!!.split("/")[0]
            val recipeRestUrl = deeplink.restUrl!!.split("/").getOrElse(1) { "" }
            executor.execute {
                recipeInteractor.getRecipeAndCategoryByRestUrl(categoryRestUrl, recipeRestUrl)
            }
        } else {
            authInteractor.arrivedDeeplink = null
            // Without a deeplink, a category still held as selected is reopened;
            // backToRecipeCategories clears it so the screen stays on categories.
            recipeInteractor.selectedRecipeCategory?.also {
                recipesCategoryClicked(it)
            }
        }
    }

    fun onEventMainThread(event: EventRecipesListArrived) {
        (screen as? IRecipeListActivity)?.showRecipeList(
            event.recipeList,
            formatter.formatRecipeCategoryHeaderTitle(recipeInteractor.selectedRecipeCategory!!))
        // deeplink core part
        if (authInteractor.arrivedDeeplink != null) {
            // Cleared first so this replay happens only once; the recipe is opened only if the
            // interactor holds one as selected.
            authInteractor.arrivedDeeplink = null
            val selectedRecipe = recipeInteractor.selectedRecipe
            if (selectedRecipe != null) {
                recipeClicked(selectedRecipe)
            } else {
                screen?.showOkDialog(context.getString(R.string.recipe_not_existing))
            }
        }
    }

    fun onEventMainThread(event: EventGetRecipesByRestUrlSuccess) {
        if (event.category != null) {
            // A found category continues the deeplink by loading its recipes, and the recipe is
            // resolved when that list arrives.
            recipesCategoryClicked(event.category!!)
        } else {
            authInteractor.arrivedDeeplink = null
            screen?.showOkDialog(context.getString(R.string.recipe_category_not_existing))
        }
    }

    override fun detachScreen() {
        // deeplink core part
        if (authInteractor.arrivedDeeplink != null) {
            // Drops a pending deeplink so the next category load does not replay it.
            authInteractor.arrivedDeeplink = null
        }
        super.detachScreen()
    }

    override fun backToRecipeCategories() {
        recipeInteractor.selectedRecipeCategory = null
    }
}
