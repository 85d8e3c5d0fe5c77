/*
 * Koin definition function that builds a new NewsListPresenter per invocation while leaving the
 * scope and parameters unused.
 */
package hu.calreno.dkp

import hu.calreno.dkp.presentation.news.list.NewsListPresenter
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

object NewsListPresenterDefinition :
    Function2<Scope, DefinitionParameters, NewsListPresenter> {
    override operator fun invoke(context: Scope, parameters: DefinitionParameters): NewsListPresenter =
        NewsListPresenter()
}
