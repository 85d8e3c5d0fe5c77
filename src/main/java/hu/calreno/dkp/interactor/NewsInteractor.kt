/*
 * Keeps a local news store in step with the backend and serves articles and categories from it.
 * The read methods return nothing and post their result on the event bus instead. Each sync method
 * runs only when the network is available, applies the response's deletions to the repository
 * before its updates, and stores the response's refresh date in preferences. A backend failure
 * removes that preference key instead. Categories are cached in memory after the first read, and a
 * category sync clears the cache.
 */
package hu.calreno.dkp.interactor

import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.events.EventGetNewsByRestUrlSuccess
import hu.calreno.dkp.events.EventGetNewsSuccess
import hu.calreno.dkp.events.EventNewsCategories
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.repository.news.INewsRepository
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class NewsInteractor : BaseInteractor(), INewsInteractor, IModelConverter{

    private val qualifier: Qualifier? = null
    private val parameters : (() -> DefinitionParameters)? = null
    private val koin = getKoin()

    /**
     * Both dependencies are resolved from Koin on first use; the qualifier and parameters are
     * null, so the default definitions are used.
     */
    private val newsRepository : INewsRepository by lazy{ koin.get<INewsRepository>(qualifier, parameters)}
    private val jsonHelper by lazy { koin.get<JSONHelper>(qualifier, parameters) }

    /**
     * Null means the categories are not loaded yet or the cache was cleared by syncNewsCategories.
     */
    private var newsCategories: ArrayList<Category>? = null

    override var selectedArticle: Article? = null
    override var selectedNewsCategory: Category? = null

    override fun getNewsAndCategoryByRestUrl(restUrl: String) {
        val news = newsRepository.getNewsByRestUrl(restUrl)?.let { it.toArticle(jsonHelper) }
        // The category is looked up only when an article was found; categoryId is asserted
        // non-null, so an article without one throws.
        val category = news?.let { newsRepository.getNewsCategoryById(it.categoryId!!)?.let { category -> category.toCategory(jsonHelper) } }
        // When no article is found, the previous selection is kept, but the event is still posted
        // with null values.
        if (news != null) selectedArticle = news
        eventBus.post(EventGetNewsByRestUrlSuccess(category, news))
    }

    override fun syncNewsCategories()
    {
        if (!networkHelper.isNetworkAvailable()) return

        val response = try
        {
            backendService.syncNewsCategories()
        }
        catch (e: MobileAppException)
        {
            // On failure, the stored sync date for this key is removed and the repository is left
            // unchanged.
            preferences.deleteKey("syncNewsCategories")
            return
        }

        response.deletedIDs?.also {
            if (it.size > 0) {
                it.forEach { deletedId ->
                    newsRepository.deleteNewsCategory(deletedId.toInt())
                }
            }
        }

        response.categories?.also {
            if (it.size > 0) {
                val list = it.toNewsCategoryList(jsonHelper)
                newsRepository.updateNewsCategories(list)
            }
        }

        // refreshDate is asserted non-null, and the date is saved only after every deletion and
        // update has been applied.
        preferences.saveDate("syncNewsCategories", response.refreshDate!!)

        // Clearing the cache makes the next getNewsCategories reload the categories from the
        // repository.
        newsCategories = null
    }

    override fun syncNews()
    {
        if (!networkHelper.isNetworkAvailable()) return

        val response = try
        {
            backendService.syncNews()
        }
        catch (e: MobileAppException)
        {
            preferences.deleteKey("syncNews")
            return
        }

        response.deletedIDs?.also {
            if (it.size > 0) {
                it.forEach { deletedId ->
                    newsRepository.deleteNews(deletedId.toInt())
                }
            }
        }

        response.articles?.also {
            if (it.size > 0) {
                val list = it.toNewsList(jsonHelper)
                newsRepository.updateNews(list)
            }
        }

        if (!response.articles.isNullOrEmpty()) {
            val list = response.articles!!.toNewsList(jsonHelper)
            newsRepository.updateNews(list)
        }

        preferences.saveDate("syncNews", response.refreshDate!!)
    }

    override fun deleteAllNews() {
        newsRepository.deleteAllNews()
    }

    override fun getNewsCategories()
    {
        if(newsCategories == null)
        {
            newsCategories = newsRepository.getNewsCategories().toCategoryList(jsonHelper)
            // The cache is kept in ascending id order, so ids 3, 1, 2 become 1, 2, 3.
            if(newsCategories!!.size > 1) { newsCategories!!.sortBy { it.id } }
        }

        eventBus.post(EventNewsCategories(newsCategories!!))
    }

    override fun getNewsById(categoryId: Int, categoryName: String)
    {
        val news = newsRepository.getNews(categoryId).toArticleList(jsonHelper)
        // Articles are sorted by descending id, so ids 3, 1, 2 become 3, 2, 1; categoryName is
        // passed into the event unchanged.
        if(news.size > 1) { news.sortByDescending { it.id } }

        eventBus.post(EventGetNewsSuccess(news, categoryName))
    }
}
