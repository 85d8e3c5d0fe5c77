/*
 * On screen setup, reads the selected article and category from the news interactor; both must
 * already be set, or the !! calls throw. Their titles fill the [0] and [1] slots of a localised
 * analytics name. The screen is then tracked and shown.
 */
package hu.calreno.dkp.presentation.news.detail

import hu.calreno.dkp.R
import hu.calreno.dkp.interactor.INewsInteractor
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.presentation.base.BasePresenter
import hu.calreno.dkp.util.AnalyticsHelper
import org.koin.core.inject

class NewsDetailPresenter : BasePresenter(), INewsDetailPresenter {

    private val newsInteractor : INewsInteractor by inject()


    override fun configureScreen() {
        super.configureScreen()

        val selectedArticle = newsInteractor.selectedArticle!!
        val screenName = screen!!.getLanguageString(R.string.analytics_screen_news)
            .replace("[0]", newsInteractor.selectedNewsCategory!!.title!!)
            .replace("[1]", selectedArticle.title!!)
        // The hard cast requires the screen to be a NewsDetailActivity.
        AnalyticsHelper.trackScreen(screenName, screen as NewsDetailActivity)
        (screen as? INewsDetailActivity)?.showContent(selectedArticle, ClientSession.isUserGuest)


    }
}
