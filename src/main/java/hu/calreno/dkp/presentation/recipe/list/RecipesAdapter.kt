/*
 * RecyclerView adapter that binds each Recipe row with its image, title and new badge, and
 * forwards row taps to the presenter.
 */
package hu.calreno.dkp.presentation.recipe.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.api.load
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.R
import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.util.Globals

class RecipesAdapter(private val presenter: IRecipeListPresenter) : CvListAdapter() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        (adapterList[position] as Recipe).apply {
            itemView.findViewById<ImageView>(R.id.ivRecipeImage).apply {
                // Image
                load(Globals.createImageUrlWithWidth(this@RecipesAdapter.context, imageName, .2)) {
                    placeholder(R.drawable.img_default_recipe)
                }
            }

            itemView.findViewById<TextView>(R.id.tvRecipeTitle).apply {
                text = title
            }

            itemView.findViewById<TextView>(R.id.tvNew).apply {
                // isNew is unwrapped with !!, so each recipe bound here needs it set.
                visibility = if (isNew!!) View.VISIBLE else View.GONE
            }

            itemView.setOnClickListener {
                // Inside apply, this is the bound Recipe, so the tap passes that row's item to the
                // presenter.
                presenter.recipeClicked(this)
            }
        }

    }

    override fun getLayout(): Int {
        return R.layout.component_recipe_list_item
    }

}
