/*
 * Declares the single call through which a news detail screen renders an article.
 */
package hu.calreno.dkp.presentation.news.detail

import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.stub.Article

interface INewsDetailActivity : IBaseScreen {

    fun showContent(article: Article, isUserGuest: Boolean)

}
