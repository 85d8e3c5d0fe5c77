/*
 * Screen contract the news presenter uses to show the category list or one category's articles.
 */
package hu.calreno.dkp.presentation.news.list

import hu.calreno.dkp.presentation.base.IBaseScreen
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category

interface INewsListActivity : IBaseScreen {

    fun showCategoryList(list: ArrayList<Category>)
    fun showNewsList(list: ArrayList<Article>, categoryName : String)
}
