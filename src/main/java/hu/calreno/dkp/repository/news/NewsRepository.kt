/*
 * Serves news and category data by passing each call through the inherited execute wrapper to a
 * Room DAO. The DAO is fetched from DkpDatabase on first use and then reused. Fetching it reads
 * the inherited context, so that context must be set before the first call. List results are cast
 * to ArrayList to match the interface, and single lookups pass through the DAO's null on a miss.
 */
package hu.calreno.dkp.repository.news

import hu.belnenia.cvframeworklibrary.repository.CvRepository
import hu.calreno.dkp.repository.base.DkpDatabase
import hu.calreno.dkp.repository.base.tables.News
import hu.calreno.dkp.repository.base.tables.NewsCategory

import java.util.ArrayList

class NewsRepository: CvRepository(), INewsRepository {
    /**
     * Cache for the DAO; stays null until newsDAO is first read.
     */
    private var daoInstance: NewsDAO? = null

    private val newsDAO: NewsDAO
        get() {
            if (daoInstance == null) {
                // Done at most once per instance; later reads return the cached DAO.
                daoInstance = (DkpDatabase.getDatabase(context) as DkpDatabase).newsDAO()
            }
            return daoInstance!!
        }

    override fun getNewsCategories(): ArrayList<NewsCategory> {
        // The List from Room is cast to the ArrayList type that INewsRepository declares.
        return execute {
            newsDAO.getNewsCategories()
        } as ArrayList<NewsCategory>
    }

    override fun getNews(categoryId: Int): ArrayList<News> {
        return execute {
            newsDAO.getNews(categoryId)
        } as ArrayList<News>
    }

    /**
     * A missing row comes back as null instead of throwing.
     */
    override fun getNewsByRestUrl(restUrl: String): News? {
        return execute {
            newsDAO.getNewsByRestUrl(restUrl)
        }
    }

    override fun getNewsCategoryById(id: Int): NewsCategory? {
        return execute {
            newsDAO.getNewsCategoryById(id)
        }
    }

    override fun updateNewsCategories(list: ArrayList<NewsCategory>) {
        execute {
            newsDAO.updateNewsCategories(list)
        }
    }

    override fun updateNews(list: ArrayList<News>) {
        execute {
            newsDAO.updateNews(list)
        }
    }

    /**
     * Each table is cleared in its own execute call, news rows first and then categories, so a
     * failure in the second call leaves the news already deleted.
     */
    override fun deleteAllNews() {
        execute {
            newsDAO.deleteAllNews()
        }
        execute {
            newsDAO.deleteAllNewsCategories()
        }
    }

    override fun deleteNewsCategory(categoryId: Int) {
        execute {
            newsDAO.deleteNewsCategory(categoryId)
        }
    }

    override fun deleteNews(id: Int) {
        execute {
            newsDAO.deleteNews(id)
        }
    }
}
