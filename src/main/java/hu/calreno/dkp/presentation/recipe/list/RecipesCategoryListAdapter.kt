/*
 * Binds each recipe category row: it loads the category icon into the row's image view with Coil
 * and shows the title. A tap on the row passes the bound category to the presenter given at
 * construction.
 */
package hu.calreno.dkp.presentation.recipe.list

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.LoadRequestBuilder

import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.R
import hu.calreno.dkp.stub.RecipeCategory
import hu.calreno.dkp.util.Globals

import kotlinx.android.synthetic.main.component_recipe_category_list_item.view.*

class RecipesCategoryListAdapter (private val presenter : IRecipeListPresenter): CvListAdapter(){

    override fun getLayout() = R.layout.component_recipe_category_list_item

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {

            // Every element of adapterList is expected to be a RecipeCategory; any other type
            // makes this cast throw.
            val item = adapterList[position] as RecipeCategory

            // The icon URL comes from Globals.createImageUrlWithWidth, given the adapter's
            // context, the item's iconURL and the factor 0.1.
            val imageUrl = Globals.createImageUrlWithWidth(this@RecipesCategoryListAdapter.context, item.iconURL, 0.1)
            val imageLoader = Coil.loader()
            // The request uses the image view's context and the shared loader's defaults. The
            // placeholder fills the view until the load completes.
            val request = LoadRequestBuilder(ivCategoryIcon.context, imageLoader.defaults).data(imageUrl)
            request.target(ivCategoryIcon)
            request.placeholder(R.drawable.img_default_recipe)
            imageLoader.load(request.build())
            tvCategoryTitle.text = item.title

            // The listener is set again on each bind, so a recycled row reports the category it
            // currently shows.
            setOnClickListener { presenter.recipesCategoryClicked(item) }
        }

    }

}
