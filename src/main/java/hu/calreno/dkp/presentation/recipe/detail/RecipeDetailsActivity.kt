/*
 * Screen that displays one recipe. Its presenter is injected lazily through Koin and handed back
 * from getPresenter. The presenter calls showRecipe, which fills in the header, image, title,
 * ingredient list, nutrition values and HTML preparation text. The layout must already be set in
 * initContent by then, because every view is looked up with findViewById.
 */
package hu.calreno.dkp.presentation.recipe.detail

import android.widget.ImageView
import android.widget.TextView
import coil.api.load
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.HtmlCompatTextView
import hu.calreno.dkp.stub.Ingredient
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.util.Globals
import org.koin.android.ext.android.inject

class RecipeDetailsActivity : BaseActivity(), IRecipeDetailActivity {

    private val presenter: IRecipeDetailsPresenter by inject()

    override fun initContent() {
        super.initContent()
        setContentView(R.layout.activity_recipe_detail)
    }

    override fun showRecipe(recipe: Recipe, selectedRecipeCategory: String) {
        findViewById<HeaderView>(R.id.header).title = selectedRecipeCategory

        with(findViewById<ImageView>(R.id.ivRecipeImage)) {
            val imageUrl = Globals.createImageUrlWithWidth(
                context = this@RecipeDetailsActivity,
                resName = recipe.largeImageName,
                widthPercentage = 0.3
            )
            // Coil shows the default recipe drawable as a placeholder until the image at imageUrl
            // has loaded.
            load(imageUrl) {
                placeholder(R.drawable.img_default_recipe)
            }
        }

        findViewById<TextView>(R.id.tvRecipeTitle).text = recipe.title

        // Throws NullPointerException if the recipe has no ingredient list; an empty list yields
        // an empty string.
        val formattedIngredients = getFormattedIngredients(recipe.ingredients!!)
        findViewById<TextView>(R.id.tvIngredients).text = formattedIngredients
        findViewById<TextView>(R.id.tvCalories).text = recipe.calorie
        findViewById<TextView>(R.id.tvProtein).text = recipe.protein
        findViewById<TextView>(R.id.tvFat).text = recipe.fat
        findViewById<TextView>(R.id.tvCarbohydrate).text = recipe.carb
        findViewById<HtmlCompatTextView>(R.id.tvPreparation).htmlText = recipe.description
    }

    /**
     * Builds one line per ingredient from the localized hyphen, a space and the name. For example,
     * the two ingredients Salt and Egg give the hyphen line for Salt, a line separator, then the
     * hyphen line for Egg.
     */
    private fun getFormattedIngredients(ingredients: ArrayList<Ingredient>): String {
        val sb = StringBuilder()
        ingredients.forEachIndexed { index, ingredient ->
            sb
                .append(getLanguageString(R.string.hyphen))
                .append(" ")
                .append(ingredient.name)
            // The separator goes only between entries, so the text never ends with a line break.
            if (index != ingredients.size - 1) {
                sb.append(System.lineSeparator())
            }
        }
        return sb.toString()
    }

    override fun getPresenter(): ICvPresenter = presenter

    override fun getScreenName(): String? = null
}
