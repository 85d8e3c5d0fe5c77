/*
 * Actions the news list screen and its adapters forward to the presenter: category, article and
 * back taps.
 */
package hu.calreno.dkp.presentation.news.list

import hu.calreno.dkp.presentation.base.IBasePresenter
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category

interface INewsListPresenter : IBasePresenter {

    fun categoryClicked(category: Category)
    fun articleClicked(article: Article)
    fun backToCategoriesClicked()
}
