/*
 * Hosts the news list. In guest mode it shows only a registration prompt. Otherwise it shows two
 * recycler views, one for categories and one for a category's articles, and only one is visible at
 * a time. The presenter pushes data through showCategoryList and showNewsList, and
 * configureListVisibility swaps the lists and the header title.
 */
package hu.calreno.dkp.presentation.news.list

import android.view.View

import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvRecyclerView
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.RegistrationRequiredContent
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category

import kotlinx.android.synthetic.main.activity_news_list.*

import org.koin.android.ext.android.inject

class NewsListActivity : BaseActivity(), INewsListActivity {

    private val newsPresenter: INewsListPresenter by inject()

    /**
     * Both adapters are built on first access in initContent, and both send taps to the injected
     * presenter.
     */
    private val categoryAdapter: NewsCategoryListAdapter by lazy { NewsCategoryListAdapter(newsPresenter) }
    private val newsAdapter: NewsListAdapter by lazy { NewsListAdapter(newsPresenter) }

    override fun getScreenName(): String? {
        return null
    }

    override fun initContent() {
        super.initContent()
        // rvCategories, rvNews and header exist only in activity_news_list, so guest mode never
        // configures them.
        if (newsPresenter.isGuestMode()) {
            val uiComponent = RegistrationRequiredContent(this)
            uiComponent.title = getLanguageString(R.string.news)
            setContentView(uiComponent)
        } else {
            setContentView(R.layout.activity_news_list)
            findViewById<CvRecyclerView>(R.id.rvCategories).configure(categoryAdapter)
            findViewById<CvRecyclerView>(R.id.rvNews).configure(newsAdapter)
        }
    }

    override fun showCategoryList(list: ArrayList<Category>) {
        findViewById<CvRecyclerView>(R.id.rvCategories).refreshList(list)
        configureListVisibility(null)
    }

    override fun showNewsList(list: ArrayList<Article>, categoryName: String) {
        configureListVisibility(categoryName)
        findViewById<CvRecyclerView>(R.id.rvNews).refreshList(list)
    }

    /**
     * A null title means category mode. For example, showNewsList(list, "Sport") shows rvNews,
     * hides rvCategories and sets the header to Sport.
     */
    private fun configureListVisibility(categoryHeaderTitle: String?) {
        if (categoryHeaderTitle == null) {
            rvNews.visibility = View.GONE
            rvCategories.visibility = View.VISIBLE
            header.title = getLanguageString(R.string.news)
        } else {
            rvNews.visibility = View.VISIBLE
            rvCategories.visibility = View.GONE
            header.title = categoryHeaderTitle
        }
    }

    /**
     * The guest check comes first so rvNews, which belongs to the non-guest layout, is read only
     * when that layout is set.
     */
    override fun onBackPressed() {
        // While an article list is shown, back returns to the category list
        if (!newsPresenter.isGuestMode() && rvNews.visibility == View.VISIBLE) {
            newsPresenter.backToCategoriesClicked()
            configureListVisibility(null)
        } else {
            super.onBackPressed()
        }
    }

    override fun getPresenter(): ICvPresenter {
        return newsPresenter
    }
}
