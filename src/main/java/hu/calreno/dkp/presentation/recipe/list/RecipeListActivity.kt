/*
 * Recipe screen that shows guests only a registration prompt and otherwise holds two lists in one
 * layout: categories and one category's recipes. The injected presenter drives it through the show
 * methods, and only one list is visible at a time. The back key steps from recipes back to
 * categories before it leaves the screen.
 */
package hu.calreno.dkp.presentation.recipe.list

import android.view.View
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.RegistrationRequiredContent
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory
import kotlinx.android.synthetic.main.activity_recipes_list.*
import org.koin.android.ext.android.inject

class RecipeListActivity : BaseActivity(), IRecipeListActivity {
    private val recipePresenter: IRecipeListPresenter by inject()
    /**
     * Lazy, so the adapters are built only when the non-guest layout configures the lists; both
     * share the presenter for tap callbacks.
     */
    private val recipeCategoryAdapter by lazy { RecipesCategoryListAdapter(recipePresenter) }
    private val recipeAdapter by lazy { RecipesAdapter(recipePresenter) }

    override fun initContent() {
        super.initContent()

        // Guests get a registration prompt instead of the list layout, so the list views exist
        // only in the else branch.
        if (recipePresenter.isGuestMode()) {
            val registrationRequiredContent = RegistrationRequiredContent(this).apply {
                title = getLanguageString(R.string.recipes)
            }
            setContentView(registrationRequiredContent)
        } else {
            setContentView(R.layout.activity_recipes_list)
            rvRecipesCategories.configure(recipeCategoryAdapter)
            rvRecipes.configure(recipeAdapter)
        }
    }

    override fun showRecipeCategoryList(recipeCategories: ArrayList<RecipeCategory>) {
        rvRecipesCategories.refreshList(recipeCategories)
        configureListVisibility(null)
    }

    override fun showRecipeList(recipeList: ArrayList<Recipe>, categoryTitle: String) {
        configureListVisibility(categoryTitle)
        rvRecipes.refreshList(recipeList)
    }

    /**
     * Null means the category view with the default title; any text switches to the recipe view
     * and uses that text as the header.
     */
    private fun configureListVisibility(categoryHeaderTitle: String?) {
        if (categoryHeaderTitle == null) {
            rvRecipes.visibility = View.GONE
            rvRecipesCategories.visibility = View.VISIBLE
            header.title = getString(R.string.recipes)
        } else {
            header.title = categoryHeaderTitle
            rvRecipes.visibility = View.VISIBLE
            rvRecipesCategories.visibility = View.GONE
            header.title = categoryHeaderTitle
        }
    }

    override fun onBackPressed() {
        // Guest mode is checked first so that the list views, absent from the guest content, are
        // not read.
        if (!recipePresenter.isGuestMode() && rvRecipes.visibility == View.VISIBLE) {
            recipePresenter.backToRecipeCategories()
            configureListVisibility(null)
        } else {
            super.onBackPressed()
        }
    }

    override fun getPresenter(): ICvPresenter {
        return recipePresenter
    }

    override fun getScreenName(): String? {
        return null
    }
}
