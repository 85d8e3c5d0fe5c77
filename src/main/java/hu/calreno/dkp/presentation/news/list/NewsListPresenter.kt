/*
 * Drives the news list. It requests categories when the screen is configured, then reacts to
 * interactor events by showing categories or articles. The selected category and article live in
 * the interactor, so a selected category is reloaded when categories arrive again. A pending
 * deeplink with a restUrl is resolved to a category and loaded like a tap. It then opens its
 * article or shows a not-existing dialog.
 */
package hu.calreno.dkp.presentation.news.list

import hu.calreno.dkp.R
import hu.calreno.dkp.events.EventGetNewsByRestUrlSuccess
import hu.calreno.dkp.events.EventGetNewsSuccess
import hu.calreno.dkp.events.EventNewsCategories
import hu.calreno.dkp.interactor.INewsInteractor
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.presentation.news.detail.NewsDetailActivity
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category
import hu.calreno.dkp.util.AnalyticsHelper

class NewsListPresenter : BasePresenter(), INewsListPresenter {

    private val newsInteractor: INewsInteractor by getKoin().inject()

    override fun configureScreen() {
        if (!isGuestMode()) {
            super.configureScreen()
            executor.execute { newsInteractor.getNewsCategories() }
        }
    }

    override fun categoryClicked(category: Category) {
        // Without a screen the tap is dropped entirely, and the selected category stays unchanged.
        screen ?: return
        newsInteractor.selectedNewsCategory = category

        // The analytics name replaces [0] with the category title. The title and id must be
        // non-null, and the screen must be a NewsListActivity.
        AnalyticsHelper.trackScreen(
            screen!!.getLanguageString(R.string.analytics_screen_news_categories)
                .replace("[0]", category.title!!),
            screen as NewsListActivity
        )

        executor.execute { newsInteractor.getNewsById(category.id!!, category.title!!) }
    }

    override fun articleClicked(article: Article) {
        newsInteractor.selectedArticle = article
        screen?.navigate(NewsDetailActivity::class.java)
    }

    override fun backToCategoriesClicked() {
        newsInteractor.selectedNewsCategory = null
    }

    // region events

    fun onEventMainThread(event: EventNewsCategories) {
        (screen as? INewsListActivity)?.showCategoryList(event.newsCategories)

        // With a restUrl, the deeplink stays set until EventGetNewsSuccess. Otherwise a previously
        // selected category is reloaded and the deeplink is dropped.
        val deeplink = authInteractor.arrivedDeeplink
        if (deeplink?.restUrl != null) {
            executor.execute { newsInteractor.getNewsAndCategoryByRestUrl(deeplink.restUrl!!) }
        } else {
            newsInteractor.selectedNewsCategory?.let { categoryClicked(it) }
            authInteractor.arrivedDeeplink = null
        }
    }

    fun onEventMainThread(event: EventGetNewsSuccess) {
        (screen as? INewsListActivity)?.showNewsList(event.news, event.categoryName)
        // When a deeplink is pending, the interactor's selectedArticle opens. If it is null, a
        // dialog says the article does not exist.
        if (authInteractor.arrivedDeeplink != null) {
            authInteractor.arrivedDeeplink = null
            newsInteractor.selectedArticle?.let { articleClicked(it) }
                ?: screen?.showOkDialog(context.getString(R.string.article_not_existing))
        }
    }

    fun onEventMainThread(event: EventGetNewsByRestUrlSuccess) {
        if (event.category != null) {
            categoryClicked(event.category!!)
        } else {
            // The deeplink ends here, so a later category tap does not reopen an earlier article.
            authInteractor.arrivedDeeplink = null
            screen?.showOkDialog(context.getString(R.string.article_not_existing))
        }
    }
    // endregion

    override fun detachScreen() {
        // Clearing the deeplink here means the next categories event takes the non-deeplink
        // branch.
        if (authInteractor.arrivedDeeplink != null) {
            authInteractor.arrivedDeeplink = null
        }
        super.detachScreen()
    }

}
