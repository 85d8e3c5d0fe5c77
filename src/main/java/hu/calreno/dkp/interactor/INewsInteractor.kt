/*
 * News category and article operations, with two writable selection properties holding the chosen
 * article and category.
 */
package hu.calreno.dkp.interactor

import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category

interface INewsInteractor: IBaseInteractor {

    fun syncNewsCategories()

    fun getNewsCategories()

    fun syncNews()

    fun getNewsById(categoryId: Int, categoryName: String)

    fun deleteAllNews()

    fun getNewsAndCategoryByRestUrl(restUrl: String)

    var selectedArticle: Article?
    var selectedNewsCategory: Category?

}
