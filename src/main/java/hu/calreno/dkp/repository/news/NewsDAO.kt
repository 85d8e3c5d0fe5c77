/*
 * Room data access for the NEWS and NEWS_CATEGORY tables. News is read per category or by its REST
 * url, and categories are read all at once or by id. Bulk saves overwrite rows on key conflict,
 * and each table can be cleared separately.
 */
package hu.calreno.dkp.repository.news

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import hu.calreno.dkp.repository.base.tables.News
import hu.calreno.dkp.repository.base.tables.NewsCategory

@Dao
interface NewsDAO {
    /**
     * Categories come back sorted by id, smallest first.
     */
    @Query("SELECT * FROM NEWS_CATEGORY ORDER BY NEWS_CATEGORY_ID ASC")
    fun getNewsCategories(): List<NewsCategory>

    @Query("SELECT * FROM NEWS WHERE NEWS_CATEGORY_ID = :categoryId")
    fun getNews(categoryId: Int): List<News>

    /**
     * LIMIT 1 keeps at most one row even if several share the url; no match returns null.
     */
    @Query("SELECT * FROM NEWS WHERE NEWS_REST_URL = :restUrl LIMIT 1")
    fun getNewsByRestUrl(restUrl: String): News?

    @Query("SELECT * FROM NEWS_CATEGORY WHERE NEWS_CATEGORY_ID = :id")
    fun getNewsCategoryById(id: Int): NewsCategory?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateNewsCategories(list: List<NewsCategory>)

    /**
     * REPLACE lets the same call both add new news rows and overwrite rows already stored under
     * the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateNews(list: List<News>)

    @Query("DELETE FROM NEWS_CATEGORY WHERE NEWS_CATEGORY_ID = :id")
    fun deleteNewsCategory(id: Int)

    @Query("DELETE FROM NEWS WHERE NEWS_ID = :id")
    fun deleteNews(id: Int)

    /**
     * Clears news rows only; categories are cleared by deleteAllNewsCategories.
     */
    @Query("DELETE FROM NEWS")
    fun deleteAllNews()

    @Query("DELETE FROM NEWS_CATEGORY")
    fun deleteAllNewsCategories()
}
