/*
 * Binds articles to list rows with a title, a summary and a thumbnail, and sends row taps to the
 * presenter.
 */
package hu.calreno.dkp.presentation.news.list

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.R
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.util.Globals

import kotlinx.android.synthetic.main.component_news_list_item.view.*

class NewsListAdapter(private val presenter: INewsListPresenter) : CvListAdapter() {
    override fun getLayout() = R.layout.component_news_list_item

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // Every entry in adapterList must be an Article, or this cast throws.
        val item = adapterList[position] as Article

        itemView.tvNewsTitle.text = item.title

        itemView.tvNewsSummary.htmlText = item.summary


        // The thumbnail is built from imageUrlSmall with 0.15, and img_news_palceholder is shown
        // until the image loads.
        itemView.ivNewsImage.load(
            Globals.createImageUrlWithWidth(
                context,
                item.imageUrlSmall,
                0.15
            )
        ) {
            placeholder(R.drawable.img_news_palceholder)
        }
        // Nothing is stored here; the presenter records the article and opens the detail screen.
        itemView.setOnClickListener { presenter.articleClicked(item) }

    }
}
