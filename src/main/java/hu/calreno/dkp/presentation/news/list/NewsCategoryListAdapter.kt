/*
 * Binds categories to list rows, loading each icon through Globals and sending row taps to the
 * presenter.
 */
package hu.calreno.dkp.presentation.news.list

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.R
import hu.calreno.dkp.stub.Category
import hu.calreno.dkp.util.Globals

import kotlinx.android.synthetic.main.component_news_category_list_item.view.*

class NewsCategoryListAdapter(private val presenter: INewsListPresenter) : CvListAdapter() {
    override fun getLayout() = R.layout.component_news_category_list_item

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // Every entry in adapterList must be a Category, or this cast throws.
        val item = adapterList[position] as Category

        itemView.tvCategoryTitle.text = item.title

        // The icon URL is built with 0.1, where article thumbnails use 0.15.
        itemView.ivCategoryIcon.load(
            Globals.createImageUrlWithWidth(
                context,
                item.imageUrl,
                0.1
            )
        )

        // The listener captures the item bound at this position, so a tap reports that Category.
        itemView.setOnClickListener { presenter.categoryClicked(item) }

    }
}
