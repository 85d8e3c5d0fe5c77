package hu.calreno.dkp

import hu.calreno.dkp.presentation.news.list.NewsListPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object NewsListPresenterDefinition :
    Function2<DefinitionContext, DefinitionParameters, NewsListPresenter> {
    /**
     * Ignores the Koin context and parameters; each call builds a new NewsListPresenter.
     */
    override operator fun invoke(p1: DefinitionContext, p2: DefinitionParameters): NewsListPresenter =
        NewsListPresenter()
}
