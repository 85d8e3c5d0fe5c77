/*
 * Declares reads, bulk saves and deletes for news items and their categories; single-item lookups
 * return null when nothing matches.
 */
package hu.calreno.dkp.repository.news

import hu.calreno.dkp.repository.base.tables.News
import hu.calreno.dkp.repository.base.tables.NewsCategory

import java.util.ArrayList

interface INewsRepository {
    fun getNewsCategories(): ArrayList<NewsCategory>
    fun getNews(categoryId: Int): ArrayList<News>
    fun getNewsByRestUrl(restUrl: String): News?
    fun getNewsCategoryById(id: Int): NewsCategory?
    fun updateNewsCategories(list: ArrayList<NewsCategory>)
    fun updateNews(list: ArrayList<News>)
    fun deleteAllNews()
    fun deleteNewsCategory(categoryId: Int)
    fun deleteNews(id: Int)
}
